package net.minecraft;

/** Stand-in for the game's LivingEntityRenderState (class_10042): plain fields the renderers fill in. */
public class class_10042 {
	/** Height in blocks. */
	public float field_53330;
	/** Name tag, or null. */
	public class_2561 field_53337;
	/** Hurt. */
	public boolean field_53460;
	/** The head item. */
	public final class_10444 field_53467 = new class_10444();
	/** Worn skull type, or null. */
	public Object field_55315;
}
