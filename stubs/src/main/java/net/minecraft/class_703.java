package net.minecraft;

/** Stand-in for the game's Particle (class_703). */
public class class_703 {
}
