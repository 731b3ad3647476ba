/*
 * Lists recolour styles as functions from ARGB to ARGB. Each one tints by the pixel's brightness
 * toward one RGB, while purpleToCyan swaps two channels.
 */
package com.ralrazo.packeditor;

import java.util.List;
import java.util.function.IntUnaryOperator;

/** The built-in recolour styles offered for every category but shields, the GUI and the sky. */
public final class Styles {
    /** A named recolour of one ARGB pixel; it keeps the pixel's alpha. */
    public record Style(String id, String name, IntUnaryOperator op) {}

    /** Short codes store a style as its index + 1: append only, fewer than 64. */
    public static final List<Style> ALL = List.of(
            new Style("royal", "Royal", c -> tint(c, 0x7A3CF0)),
            new Style("neon", "Neon", c -> tint(c, 0x00FFD5)),
            new Style("midnight", "Midnight", c -> tint(c, 0x1A2466)),
            new Style("frost", "Frost", c -> tint(c, 0xA6E6FF)));

    private Styles() {}

    /**
     * Linear search by id; returns null for an unknown id.
     */
    public static Style byId(String id) {
        for (Style s : ALL) if (s.id().equals(id)) return s;
        return null;
    }

    /** Swaps red and green, so the purple crystal icon turns cyan. */
    public static int purpleToCyan(int argb) {
        // Alpha and blue stay in place while red and green trade bytes, so 0xFF7A3CF0 becomes
        // 0xFF3C7AF0. The masks also drop the sign bits that >> copies in for a negative argb.
        return (argb & 0xFF0000FF) | (argb >> 8 & 0xFF00) | (argb << 8 & 0xFF0000);
    }

    /** The pixel's brightness in the given colour: dark stays dark, light becomes the colour lightened. */
    private static int tint(int argb, int rgb) {
        // Brightness runs 0..1, from weights 299, 587 and 114 that add up to 1000, so white gives
        // 1 and black gives 0.
        float l = ((argb >> 16 & 255) * 299 + (argb >> 8 & 255) * 587 + (argb & 255) * 114) / 255000f;
        int out = argb & 0xFF000000;
        for (int shift = 16; shift >= 0; shift -= 8) {
            int c = rgb >> shift & 255;
            // below mid grey the channel scales toward black, above it toward white
            int v = l < 0.5f ? Math.round(c * l * 2) : Math.round(c + (255 - c) * (l - 0.5f) * 2);
            // White gives c + (255 − c) = 255 and black gives 0, whatever the colour; Math.min
            // guards against rounding past 255.
            out |= Math.min(255, v) << shift;
        }
        return out;
    }
}
