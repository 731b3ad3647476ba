package net.minecraft;

/** Stand-in for the game's InGameHud (class_329): a mixin target; keeps its chat and the last action-bar message. */
public class class_329 {
	private final class_338 chat = new class_338();
	private class_2561 overlay;

	public class_338 method_1743() { return chat; }

	/**
	 * Ignores tinted, which in Minecraft makes the text cycle colours.
	 */
	public void method_1758(class_2561 message, boolean tinted) { overlay = message; }

	/** Host side: the last action-bar message, or null. */
	public class_2561 overlay() { return overlay; }
}
