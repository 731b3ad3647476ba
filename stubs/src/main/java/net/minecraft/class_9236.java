package net.minecraft;

/** Stand-in for the game's WindChargeEntity (class_9236). */
public class class_9236 extends class_1297 {
}
