package net.minecraft;

/** Stand-in for the game's Text (class_2561): a string with a style and appended texts. */
public interface class_2561 extends class_5348 {
	class_2583 method_10866();

	class_5250 method_27661();

	static class_5250 method_43470(String text) { return new class_5250(text); }

	static class_5250 method_43473() { return new class_5250(""); }
}
