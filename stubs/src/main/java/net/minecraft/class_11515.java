package net.minecraft;

/** Stand-in for the game's BlockRenderLayer (class_11515). */
public enum class_11515 {
	field_60926
}
