package net.minecraft;

/** Stand-in for the game's InGameOverlayRenderer (class_4603): a mixin target. */
public class class_4603 {
}
