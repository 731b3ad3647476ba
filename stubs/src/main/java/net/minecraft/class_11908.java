package net.minecraft;

/** Stand-in for the game's KeyInput (class_11908): key, scancode and modifiers. */
public record class_11908(int comp_4795, int comp_4796, int comp_4797) {
}
