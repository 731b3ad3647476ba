package net.minecraft;

/** Stand-in for the game's PlayerEntity (class_1657): its item cooldowns, attack charge and spectator flag. */
public class class_1657 extends class_11890 {
	private final class_1796 cooldowns = new class_1796();
	/** Host side: spectating, and the attack charge 0..1. */
	public boolean spectator;
	public float attackCharge = 1f;

	public class_1796 method_7357() { return cooldowns; }

	/**
	 * Ignores tickDelta and returns the set charge; the game computes it from ticks since the last
	 * attack.
	 */
	public float method_7261(float tickDelta) { return attackCharge; }

	public boolean method_7325() { return spectator; }
}
