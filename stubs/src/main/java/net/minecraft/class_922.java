package net.minecraft;

/** Stand-in for the game's LivingEntityRenderer (class_922): a mixin target. */
public class class_922 {
}
