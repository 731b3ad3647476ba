package net.minecraft;

/** Stand-in for the game's ItemDisplayContext (class_811). */
public enum class_811 {
	/** Ground. */
	field_4318,
	/** Head. */
	field_4316,
	/** First person, right hand. */
	field_4322,
	/** First person, left hand. */
	field_4321
}
