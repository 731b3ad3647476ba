package net.minecraft;

/** Stand-in for the game's wind charge renderer (class_8987). */
public class class_8987 extends class_897<class_9236, class_10072> {
	/**
	 * Inherits the null render state.
	 */
	public class_8987(class_5617.class_5618 ctx) { super(ctx); }
}
