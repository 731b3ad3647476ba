package net.minecraft;

import java.util.function.Consumer;

/** Stand-in for the game's TextFieldWidget (class_342): keeps its text and tells its listener of changes. */
public class class_342 extends class_339 {
	private String text = "";
	private int maxLength = 32;
	private class_2561 placeholder;
	private Consumer<String> listener;

	public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
		super(x, y, width, height, message);
	}

	/**
	 * Unlike Minecraft, text already longer than the new limit is not cut here.
	 */
	public void method_1880(int maxLength) { this.maxLength = maxLength; }

	public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }

	public void method_1863(Consumer<String> listener) { this.listener = listener; }

	public void method_1852(String text) {
		this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
		if (listener != null) listener.accept(this.text);
	}
}
