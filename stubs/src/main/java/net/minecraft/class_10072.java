package net.minecraft;

/** Stand-in for the game's FlyingItemEntityRenderState (class_10072): plain fields. */
public class class_10072 {
	/** The item drawn. */
	public final class_10444 field_55320 = new class_10444();
	/** Light, outline colour. */
	public int field_61820, field_61821;
}
