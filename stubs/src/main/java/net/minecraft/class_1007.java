package net.minecraft;

/** Stand-in for the game's PlayerEntityRenderer (class_1007): a mixin target. */
public class class_1007 {
}
