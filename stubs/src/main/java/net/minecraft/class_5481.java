package net.minecraft;

/** Stand-in for the game's OrderedText (class_5481): text ready to draw; nothing is drawn. */
public interface class_5481 {
}
