package net.minecraft;

/** Stand-in for the game's StringVisitable (class_5348): something with a string. */
public interface class_5348 {
	String getString();
}
