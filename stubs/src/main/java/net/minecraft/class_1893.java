package net.minecraft;

/** Stand-in for the game's Enchantments (class_1893): the keys the mod names. */
public final class class_1893 {
	/** lunge */
	public static final class_5321<class_1887> field_63420 = new class_5321<>(class_2960.method_60656("lunge"));
}
