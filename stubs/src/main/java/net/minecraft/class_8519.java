package net.minecraft;

/** Stand-in for the game's SplashTextRenderer (class_8519): keeps its text; nothing is drawn. */
public class class_8519 {
	private final class_2561 text;

	public class_8519(class_2561 text) { this.text = text; }

	/** Host side: the text. */
	public class_2561 text() { return text; }
}
