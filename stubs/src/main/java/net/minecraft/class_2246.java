package net.minecraft;

/** Stand-in for the game's Blocks (class_2246): the blocks the mod names. */
public class class_2246 {
	/** Cobweb. */
	public static final class_2248 field_10343 = new class_2248();
}
