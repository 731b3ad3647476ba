package net.minecraft;

/** Stand-in for the game's OrderedRenderCommandQueue (class_11659): a renderer, takes nothing. */
public class class_11659 {
}
