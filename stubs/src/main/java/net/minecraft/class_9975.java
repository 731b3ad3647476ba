package net.minecraft;

/** Stand-in for the game's SkyRendering (class_9975): a mixin target. */
public class class_9975 {
}
