package net.minecraft;

/** Stand-in for the game's BillboardParticle (class_3940): keeps the colour set on it. */
public class class_3940 extends class_703 {
	public float red = 1f, green = 1f, blue = 1f;

	public void method_74305(float r, float g, float b) {
		red = r;
		green = g;
		blue = b;
	}
}
