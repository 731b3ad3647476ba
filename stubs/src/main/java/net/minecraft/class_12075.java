package net.minecraft;

import org.joml.Quaternionf;

/** Stand-in for the game's CameraRenderState (class_12075): plain fields. */
public class class_12075 {
	/** Orientation. */
	public final Quaternionf field_63081 = new Quaternionf();
}
