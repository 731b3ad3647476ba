package net.minecraft;

/** Stand-in for the game's ParticleType (class_2396). */
public class class_2396<T extends class_2394> {
}
