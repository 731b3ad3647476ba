package net.minecraft;

/** Stand-in for the game's class_1887. */
public class class_1887 {
}
