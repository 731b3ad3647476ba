package net.minecraft;

/** Stand-in for the game's ClientPlayerInteractionManager (class_636): a mixin target. */
public class class_636 {
}
