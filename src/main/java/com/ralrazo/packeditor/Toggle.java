/*
 * Each constant pairs a config key with a display label. inCodeFlags tells which of the two
 * share-code bytes carries it.
 */
package com.ralrazo.packeditor;

/**
 * The on/off settings of the pack build and the HUD. The first seven ride in the share code's flag
 * byte (bit = ordinal), the rest in its extra byte (bit = ordinal - 7), so new ones go at the end.
 */
public enum Toggle {
    SMALLER_GAPS("smaller_gaps", "Smaller gapples"),
    SMALL_SHIELD("small_shield", "Small shield"),
    SIDE_SHIELD("side_shield", "Shield at the side"),
    LEGACY_GLINT("legacy_glint", "Legacy glint"),
    LOW_FIRE("low_fire", "Low fire"),
    SMALLER_PEARLS("smaller_pearls", "Smaller pearls"),
    NO_EXPLOSION_PARTICLES("no_explosion_particles", "No explosion particles"),
    /**
     * NO_GLINT is the first constant past the flag byte, at bit 0 of the extra byte, and
     * NO_ANIMATIONS sits at bit 4. The byte's eight bits reach up to ordinal 14.
     */
    NO_GLINT("no_glint", "No glint"),
    STILL_PEARLS("still_pearls", "Still pearls"),
    STILL_FIRE("still_fire", "Still fire"),
    INVERT_CROSSHAIR("invert_crosshair", "Inverting crosshair"),
    NO_ANIMATIONS("no_animations", "No animations");

    /** The key in the config's and the saved configs' toggles object. */
    public final String id;
    public final String label;

    Toggle(String id, String label) {
        this.id = id;
        this.label = label;
    }

    /** Whether the short code carries this toggle in its flag byte. */
    public boolean inCodeFlags() {
        // True for ordinals 0 to 6.
        return ordinal() < 7;
    }
}
