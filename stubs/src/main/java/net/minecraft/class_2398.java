package net.minecraft;

/** Stand-in for the game's ParticleTypes (class_2398): the types the mod names. */
public class class_2398 {
	/** Crit, enchanted hit, sweep attack, totem of undying. */
	public static final class_2400 field_11205 = new class_2400(), field_11208 = new class_2400(),
			field_11227 = new class_2400(), field_11220 = new class_2400();
	/** Explosion, explosion emitter. */
	public static final class_2400 field_11236 = new class_2400(), field_11221 = new class_2400();
}
