/*
 * Keeps five properties; the game's style also holds italic, underline, strikethrough, insertion
 * and more.
 */
package net.minecraft;

/** Stand-in for the game's Style (class_2583): an immutable colour, boldness, click/hover event and font. */
public record class_2583(Integer color, Boolean bold, class_2558 clickEvent, class_2568 hoverEvent, class_11719 font) {
	public static final class_2583 field_24360 = new class_2583(null, null, null, null, null);

	public class_2583 method_36139(int rgb) { return new class_2583(rgb, bold, clickEvent, hoverEvent, font); }

	public class_2583 method_10982(Boolean bold) { return new class_2583(color, bold, clickEvent, hoverEvent, font); }

	public class_2583 method_10958(class_2558 click) { return new class_2583(color, bold, click, hoverEvent, font); }

	public class_2583 method_10949(class_2568 hover) { return new class_2583(color, bold, clickEvent, hover, font); }

	public class_2583 method_27704(class_11719 font) { return new class_2583(color, bold, clickEvent, hoverEvent, font); }
}
