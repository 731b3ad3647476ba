package net.minecraft;

/** Stand-in for the game's DataComponentTypes (class_9334): the component types the mod names. */
public final class class_9334 {
	/** repair cost */
	public static final class_9331<Integer> field_49639 = new class_9331<>();
	/** the spear's lunge (its value is not modelled) */
	public static final class_9331<Object> field_63631 = new class_9331<>();
	/** the use delay in seconds */
	public static final class_9331<Float> field_63635 = new class_9331<>();
	/** the item model id */
	public static final class_9331<class_2960> field_54199 = new class_9331<>();
}
