package net.minecraft;

/** Stand-in for the game's Mouse (class_312): the pointer position in window pixels. */
public class class_312 {
	/** Host side: where the pointer is, in window pixels. */
	public double x, y;

	public double method_68879(class_1041 window) { return x / window.method_4495(); }

	public double method_68883(class_1041 window) { return y / window.method_4495(); }
}
