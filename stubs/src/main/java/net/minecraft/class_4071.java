package net.minecraft;

/** Stand-in for the game's Overlay (class_4071), e.g. the loading overlay. */
public abstract class class_4071 {
}
