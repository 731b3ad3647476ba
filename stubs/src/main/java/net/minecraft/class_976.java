package net.minecraft;

/** Stand-in for the game's HeadFeatureRenderer (class_976): a mixin target. */
public class class_976 {
}
