package net.minecraft;

/** Stand-in for the game's HoverEvent (class_2568): a show-text event keeps its text. */
public interface class_2568 {
	record class_10613(class_2561 text) implements class_2568 {}
}
