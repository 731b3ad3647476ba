package net.minecraft;

/** Stand-in for the game's ItemRenderState (class_10444): keeps the stack filled in; rendering does nothing. */
public class class_10444 {
	/** The stack class_10442 last filled in, or null. */
	public class_1799 stack;

	public boolean method_65606() {
		return stack == null || stack.method_7960();
	}

	/**
	 * Draws nothing here, unlike the game.
	 */
	public void method_65604(class_4587 matrices, class_11659 queue, int light, int overlay, int outline) {
	}
}
