package net.minecraft;

/** Stand-in for the game's CameraSubmersionType (class_5636). */
public enum class_5636 {
	/** None. */
	field_27888
}
