package net.minecraft;

/** Stand-in for the game's Camera (class_4184): keeps what it is submerged in. */
public class class_4184 {
	public class_5636 submersion = class_5636.field_27888;

	public class_5636 method_19334() {
		return submersion;
	}
}
