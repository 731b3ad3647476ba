package net.minecraft;

/** Stand-in for the game's PlayerEntityRenderState (class_10055). */
public class class_10055 extends class_10042 {
}
