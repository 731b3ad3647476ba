package net.minecraft;

/** Stand-in for the game's BlockRenderLayers (class_4696): a mixin target. */
public class class_4696 {
}
