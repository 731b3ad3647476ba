package net.minecraft;

import it.unimi.dsi.fastutil.ints.IntList;

/** Stand-in for the game's FireworkExplosionComponent (class_9283) and its shape (class_1782). */
public record class_9283(class_1782 shape, IntList colors, IntList fadeColors, boolean trail, boolean twinkle) {
	/**
	 * Only one of the game's five shapes.
	 */
	public enum class_1782 {
		/** large ball */ field_7977
	}
}
