package net.minecraft;

/** Stand-in for the game's SkinTextures (class_8685): body, cape, elytra, model ("wide" or "slim"), secure. */
public record class_8685(class_12079.class_10726 comp_1626, class_12079.class_10726 cape,
		class_12079.class_10726 elytra, String comp_1629, boolean comp_1630) {
}
