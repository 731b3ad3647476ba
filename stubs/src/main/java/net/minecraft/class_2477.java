package net.minecraft;

/** Stand-in for the game's Language (class_2477). */
public class class_2477 {
	private static final class_2477 INSTANCE = new class_2477();

	public static class_2477 method_10517() { return INSTANCE; }

	/**
	 * Gives empty text here and drops the input, unlike the game.
	 */
	public class_5481 method_30934(class_5348 text) { return new class_5481() {}; }
}
