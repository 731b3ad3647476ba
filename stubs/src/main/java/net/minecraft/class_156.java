package net.minecraft;

/** Stand-in for the game's Util (class_156). */
public final class class_156 {
	/** A monotonic clock in milliseconds. */
	public static long method_658() { return System.nanoTime() / 1_000_000L; }
}
