package net.minecraft;

/** Stand-in for the game's AssetInfo (class_12079). */
public interface class_12079 {
	/** A texture asset: its id and texture path. */
	record class_10726(class_2960 id, class_2960 texturePath) implements class_12079 {
	}
}
