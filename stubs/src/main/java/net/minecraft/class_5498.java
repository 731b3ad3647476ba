package net.minecraft;

/** Stand-in for the game's Perspective (class_5498). */
public enum class_5498 {
	/** first person */ field_26664
}
