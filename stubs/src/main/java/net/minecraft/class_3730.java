package net.minecraft;

/** Stand-in for the game's SpawnReason (class_3730). */
public enum class_3730 {
	/** spawned by an event */ field_16461
}
