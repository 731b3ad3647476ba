package net.minecraft;

/** Stand-in for the game's TitleScreen (class_442): an empty screen. */
public class class_442 extends class_437 {
	public class_442() { super(class_2561.method_43470("Title")); }

	@Override public boolean method_25422() { return false; }
}
