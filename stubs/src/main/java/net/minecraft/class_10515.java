package net.minecraft;

/** Stand-in for the game's SpecialModelRenderer (class_10515). */
public interface class_10515<T> {
}
