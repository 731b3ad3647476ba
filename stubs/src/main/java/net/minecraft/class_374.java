package net.minecraft;

/** Stand-in for the game's ToastManager (class_374). */
public class class_374 {
}
