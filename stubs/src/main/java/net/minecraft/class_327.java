package net.minecraft;

/** Stand-in for the game's TextRenderer (class_327): every character is 6 pixels wide; nothing is drawn. */
public class class_327 {
	public final int field_2000 = 9;

	public int method_1727(String s) { return s.length() * 6; }

	public int method_27525(class_5348 text) { return method_1727(text.getString()); }

	public String method_27523(String s, int width) { return s.substring(0, Math.min(s.length(), Math.max(0, width / 6))); }

	/**
	 * The result keeps no style, unlike Minecraft's trimmed text.
	 */
	public class_5348 method_1714(class_5348 text, int width) {
		String s = method_27523(text.getString(), width);
		return () -> s;
	}
}
