package net.minecraft;

/** Stand-in for the game's PlayerListHud (class_355): a mixin target. */
public class class_355 {
}
