package net.minecraft;

/** Stand-in for the game's MusicTracker (class_1142): a mixin target. */
public class class_1142 {
}
