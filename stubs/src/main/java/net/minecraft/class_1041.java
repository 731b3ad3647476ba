package net.minecraft;

/** Stand-in for the game's Window (class_1041): a fixed 854x480 window at GUI scale 2. */
public class class_1041 {
	/**
	 * Fixed values in this stub; the game's window reports its current scale and size.
	 */
	public int method_4495() { return 2; }

	public int method_4486() { return 427; }

	public int method_4502() { return 240; }

	public int method_4489() { return 854; }

	public int method_4506() { return 480; }
}
