package net.minecraft;

/** Stand-in for the game's SpecialItemModel (class_10455): a mixin target. */
public class class_10455 {
}
