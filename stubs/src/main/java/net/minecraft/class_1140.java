package net.minecraft;

/** Stand-in for the game's SoundSystem (class_1140): a mixin target. */
public class class_1140 {
}
