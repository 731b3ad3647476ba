package net.minecraft;

/** Stand-in for the game's HeldItemContext (class_11566). */
public interface class_11566 {
	class_1309 method_72393();
}
