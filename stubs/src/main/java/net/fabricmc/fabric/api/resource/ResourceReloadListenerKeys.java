package net.fabricmc.fabric.api.resource;

import net.minecraft.class_2960;

/** Stand-in for the loader API's ids of the game's own reload listeners. */
public final class ResourceReloadListenerKeys {
	public static final class_2960 TEXTURES = class_2960.method_60656("textures");
}
