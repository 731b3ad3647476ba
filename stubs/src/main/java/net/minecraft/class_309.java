package net.minecraft;

/** Stand-in for the game's Keyboard (class_309): the clipboard, kept in memory. */
public class class_309 {
	private String clipboard = "";

	public String method_1460() { return clipboard; }

	public void method_1455(String text) { clipboard = text; }
}
