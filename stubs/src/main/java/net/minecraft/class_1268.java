package net.minecraft;

/** Stand-in for the game's Hand (class_1268). */
public enum class_1268 {
	/** Main hand. */
	field_5808,
	/** Off hand. */
	field_5810
}
