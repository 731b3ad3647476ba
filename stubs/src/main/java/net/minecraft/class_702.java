package net.minecraft;

/** Stand-in for the game's ParticleManager (class_702): a mixin target. */
public class class_702 {
}
