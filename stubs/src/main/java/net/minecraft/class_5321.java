package net.minecraft;

/** Stand-in for the game's RegistryKey (class_5321): the id of a registry value of type T. */
public record class_5321<T>(class_2960 id) {
}
