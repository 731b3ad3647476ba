package net.minecraft;

import java.util.Random;

/** Stand-in for the game's Random (class_5819). */
public class class_5819 {
	private final Random random = new Random();

	public double method_43058() { return random.nextDouble(); }
}
