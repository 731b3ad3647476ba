package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the game's MutableText (class_5250): keeps its string, style and appended texts. */
public class class_5250 implements class_2561 {
	private final String text;
	private class_2583 style = class_2583.field_24360;
	private final List<class_2561> siblings = new ArrayList<>();

	class_5250(String text) { this.text = text; }

	@Override public String getString() {
		StringBuilder s = new StringBuilder(text);
		for (class_2561 t : siblings) s.append(t.getString());
		return s.toString();
	}

	@Override public class_2583 method_10866() { return style; }

	@Override public class_5250 method_27661() {
		class_5250 c = new class_5250(text).method_10862(style);
		c.siblings.addAll(siblings);
		return c;
	}

	/** The appended texts. */
	public List<class_2561> method_10855() { return siblings; }

	public class_5250 method_10862(class_2583 style) {
		this.style = style;
		return this;
	}

	public class_5250 method_10852(class_2561 text) {
		siblings.add(text);
		return this;
	}

	public class_5250 method_27692(class_124 formatting) {
		style = style.method_36139(formatting.rgb);
		return this;
	}

	/**
	 * Gives the plain string; Minecraft's toString prints the content with its style and siblings
	 * instead.
	 */
	@Override public String toString() { return getString(); }
}
