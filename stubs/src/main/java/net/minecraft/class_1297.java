package net.minecraft;

import java.util.UUID;

/** Stand-in for the game's Entity (class_1297): keeps its id, uuid, position and flags. */
public class class_1297 {
	public UUID uuid = UUID.randomUUID();
	public boolean invisible;

	public UUID method_5667() {
		return uuid;
	}

	public boolean method_5767() {
		return invisible;
	}

	private static int lastId;
	private final int id = ++lastId;
	private double x, y, z;

	public int method_5628() { return id; }

	public double method_23317() { return x; }

	public double method_23318() { return y; }

	public double method_23321() { return z; }

	/** Moves it to pos. */
	public void method_29495(class_243 pos) {
		x = pos.field_1352;
		y = pos.field_1351;
		z = pos.field_1350;
	}

	/**
	 * Fixed at 1.8 here; the game takes the height from the entity's dimensions.
	 */
	public float method_17682() { return 1.8f; }

	public class_243 method_33571() { return new class_243(x, y + method_17682() * 0.9, z); }

	/**
	 * Always true here; the game reports false once the entity is removed.
	 */
	public boolean method_5805() { return true; }

	public boolean method_5722(class_1297 other) { return false; }

	public double method_5649(double x, double y, double z) {
		return (x - this.x) * (x - this.x) + (y - this.y) * (y - this.y) + (z - this.z) * (z - this.z);
	}

	public double method_5858(class_1297 other) { return method_5649(other.x, other.y, other.z); }

	public class_5819 method_59922() { return new class_5819(); }
}
