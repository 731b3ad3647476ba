package net.minecraft;

/** Stand-in for the game's EndCrystalEntity (class_1511). */
public class class_1511 extends class_1297 {
}
