package net.minecraft;

/** Stand-in for the game's TexturedRenderLayers (class_4722): the atlas ids the mod names. */
public final class class_4722 {
	/** the shield patterns atlas */
	public static final class_2960 field_21707 = class_2960.method_60656("textures/atlas/shield_patterns.png");
}
