package net.minecraft;

/** Stand-in for the game's ShieldModelRenderer (class_10509): a mixin target. */
public class class_10509 implements class_10515<class_9323> {
}
