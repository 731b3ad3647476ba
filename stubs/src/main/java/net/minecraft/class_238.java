package net.minecraft;

/** Stand-in for the game's Box (class_238): two corners. */
public class class_238 {
	public final double field_1323, field_1322, field_1321, field_1320, field_1325, field_1324;

	public class_238(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
		field_1323 = Math.min(minX, maxX);
		field_1322 = Math.min(minY, maxY);
		field_1321 = Math.min(minZ, maxZ);
		field_1320 = Math.max(minX, maxX);
		field_1325 = Math.max(minY, maxY);
		field_1324 = Math.max(minZ, maxZ);
	}

	/** Whether the point is inside. */
	public boolean method_1008(double x, double y, double z) {
		return x >= field_1323 && x < field_1320 && y >= field_1322 && y < field_1325 && z >= field_1321 && z < field_1324;
	}
}
