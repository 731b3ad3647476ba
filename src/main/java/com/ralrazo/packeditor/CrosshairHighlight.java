/*
 * Swaps in a recoloured copy of the vanilla crosshair sprite while the crosshair rests on another
 * living, non-spectator player within reach. draw asks active whether the target qualifies, then
 * prepare for the tinted texture. prepare rebuilds that texture only when the revision, the enemy
 * colour or the crosshair selection changed since the last build. invalidate bumps the revision to
 * force a rebuild on the next draw.
 */
package com.ralrazo.packeditor;

import com.ralrazo.packeditor.compat.Gui;

import java.io.InputStream;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.class_1011;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_332;
import net.minecraft.class_3966;

/** Tints the crosshair in the chosen colour while it rests on an enemy player in reach. */
public final class CrosshairHighlight {
    private CrosshairHighlight() {}
    private static final class_2960 SOURCE = class_2960.method_60655("minecraft", "textures/gui/sprites/hud/crosshair.png");
    private static final class_2960 TINTED = class_2960.method_60655("awerialspackeditor", "enemy_crosshair");
    private static volatile long revision;
    /**
     * Starts at -1 so it can never match revision at first, and the first prepare always builds.
     */
    private static long built = -1;
    private static int colour, width, height;
    private static String selection;
    private static boolean ready;

    public static void invalidate() { revision++; }

    public static boolean active() {
        var mc = class_310.method_1551();
        // Distances are compared squared: the squared distance to the hit point against
        // method_55755 squared, with no square root.
        return PvpPreferences.enemyHighlight() && mc.field_1724 != null && mc.field_1687 != null && !mc.field_1724.method_7325()
                && mc.field_1765 instanceof class_3966 hit
                && hit.method_17782() instanceof class_1657 player
                && player != mc.field_1724 && player.method_5805() && !player.method_7325() && !mc.field_1724.method_5722(player)
                && mc.field_1724.method_33571().method_1025(hit.method_17784()) <= mc.field_1724.method_55755()
                * mc.field_1724.method_55755();
    }

    /** Keeps the pixel's alpha and replaces its colour. */
    public static int recolour(int pixel, int rgb) { return (pixel & 0xff000000) | (rgb & 0xffffff); }

    private static boolean prepare() {
        var mc = class_310.method_1551(); int rgb = PvpPreferences.enemyColour();
        String chosen = PackEditorConfig.get(Category.CROSSHAIR);
        // Nothing changed since the last build, so the last outcome is returned, including a
        // failure, which is not retried until something changes.
        if (built == revision && colour == rgb && Objects.equals(selection, chosen)) return ready;
        built = revision; colour = rgb; selection = chosen;
        // Releases the old texture before rebuilding; ready stays false if the rebuild below
        // fails.
        if (ready) { mc.method_1531().method_4615(TINTED); ready = false; }
        try {
            Optional<class_3298> resource = mc.method_1478().method_14486(SOURCE); if (resource.isEmpty()) return false;
            try (InputStream input = resource.get().method_14482(); class_1011 image = class_1011.method_4309(input)) {
                width = image.method_4307(); height = image.method_4323();
                try (var tinted = new class_1011(width, height, true)) {
                    for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) Gui.setPx(tinted, x, y, recolour(Gui.px(image, x, y), rgb));
                    // owned is outside the try-with-resources, so it stays open for the dynamic
                    // texture that takes it, while tinted is closed.
                    var owned = new class_1011(width, height, true);
                    for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) Gui.setPx(owned, x, y, Gui.px(tinted, x, y));
                    mc.method_1531().method_4616(TINTED, Gui.dynamicTexture("Enemy crosshair", owned)); ready = true;
                }
            }
        } catch (Exception error) { PackEditorClient.LOGGER.warn("Could not prepare enemy crosshair colour", error); }
        return ready;
    }

    public static boolean draw(class_332 context, class_2960 sprite, int x, int y, int w, int h) {
        // False means nothing was drawn here.
        if (!active() || !prepare()) return false;
        // Draw the tinted copy in place of the vanilla crosshair sprite.
        Gui.texture(context, TINTED, x, y, w, h, width, height, -1); return true;
    }
}
