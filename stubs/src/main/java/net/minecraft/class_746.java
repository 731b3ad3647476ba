package net.minecraft;

/** Stand-in for the game's ClientPlayerEntity (class_746): the local player. */
public class class_746 extends class_742 {
	/** How far it reaches entities. */
	public double method_55755() { return 3.0; }
}
