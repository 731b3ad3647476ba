package net.minecraft;

/** Stand-in for the game's style font source (class_11719): a font keeps its id. */
public interface class_11719 {
	record class_11721(class_2960 id) implements class_11719 {}
}
