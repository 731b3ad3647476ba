/*
 * Only two categories here; Minecraft's has more, such as weather.
 */
package net.minecraft;

/** Stand-in for the game's SoundCategory (class_3419). */
public enum class_3419 {
	/** Master. */
	field_15250,
	field_15248
}
