package net.minecraft;

/** Stand-in for the game's Block (class_2248). */
public class class_2248 {
}
