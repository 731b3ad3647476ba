package net.minecraft;

/** Stand-in for the game's PlayerLikeEntity (class_11890). */
public class class_11890 extends class_1309 {
}
