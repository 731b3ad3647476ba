package net.minecraft;

/** Stand-in for the game's EntityHitboxDebugRenderer (class_12155): a mixin target. */
public class class_12155 {
}
