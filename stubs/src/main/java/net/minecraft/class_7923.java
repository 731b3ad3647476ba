package net.minecraft;

/** Stand-in for the game's Registries (class_7923): the item and particle-type registries. */
public final class class_7923 {
	public static final class_2378<class_1792> field_41178 = new class_2378<>(class_2960.method_60656("air"));
	public static final class_2378<class_2396<?>> field_41180 = new class_2378<>(null);
	/** Fills the item registry: the items register themselves. */
	private static final Object ITEMS = class_1802.field_8162;
}
