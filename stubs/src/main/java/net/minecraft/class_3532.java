package net.minecraft;

import java.awt.Color;

/** Stand-in for the game's MathHelper (class_3532). */
public final class class_3532 {
	/** HSV (0..1 each) to an RGB int without alpha. */
	public static int method_15369(float hue, float saturation, float value) { return Color.HSBtoRGB(hue, saturation, value) & 0xFFFFFF; }
}
