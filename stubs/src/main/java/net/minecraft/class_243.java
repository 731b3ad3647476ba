package net.minecraft;

/** Stand-in for the game's Vec3d (class_243): x, y, z. */
public class class_243 {
	public final double field_1352, field_1351, field_1350;

	public class_243(double x, double y, double z) {
		field_1352 = x;
		field_1351 = y;
		field_1350 = z;
	}

	public double method_1025(class_243 o) {
		double dx = o.field_1352 - field_1352, dy = o.field_1351 - field_1351, dz = o.field_1350 - field_1350;
		return dx * dx + dy * dy + dz * dz;
	}

	/** The point a fraction t of the way to o. */
	public class_243 method_35590(class_243 o, double t) {
		return new class_243(field_1352 + (o.field_1352 - field_1352) * t, field_1351 + (o.field_1351 - field_1351) * t,
				field_1350 + (o.field_1350 - field_1350) * t);
	}
}
