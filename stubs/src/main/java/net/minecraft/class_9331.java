package net.minecraft;

/** Stand-in for the game's component type (class_9331): a key for a value of type T. */
public final class class_9331<T> {
}
