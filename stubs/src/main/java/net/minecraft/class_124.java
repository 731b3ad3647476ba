package net.minecraft;

/** Stand-in for the game's Formatting (class_124): the colours the mod names. */
public enum class_124 {
	/** red */ field_1061(0xFF5555),
	/** dark grey */ field_1063(0x555555),
	/** light purple */ field_1076(0xFF55FF),
	/** grey */ field_1080(0xAAAAAA);

	public final int rgb;

	class_124(int rgb) { this.rgb = rgb; }
}
