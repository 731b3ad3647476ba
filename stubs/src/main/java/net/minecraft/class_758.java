package net.minecraft;

/** Stand-in for the game's FogRenderer (class_758): a mixin target. */
public class class_758 {
}
