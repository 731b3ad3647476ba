package com.ralrazo.packeditor;

import com.ralrazo.packeditor.compat.Gui;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

/**
 * The damage-tint recolour: the hurt flash, colourised.
 *
 * {@link #refresh()} paints the overlay texture with the chosen colour, or a
 * two-colour ramp down its rows. When the gradient is on and the patched entity
 * shader is loaded, {@link #gradientOverlay} packs the entity's feet height and body
 * height into the overlay UV so the shader picks the row from each vertex's height.
 *
 * The state lives in {@link Effects}.
 */
public final class DamageTint {
    private DamageTint() {}

    // Vanilla's hurt-flash red.
    private static final int VANILLA = 0xB2FF0000;

    /** The overlay texture the tint is painted into, or null until set. */
    public static class_1043 texture;
    /**
     * The signature last painted; it starts unlike any signature, so the first refresh always
     * paints.
     */
    private static String shown = "";

    /** The tint opacity as a fraction (0..1). */
    public static float strength() {
        return Effects.tintOpacity / 100f;
    }

    /** Repaint the tint rows from the current values; skipped when nothing changed. */
    public static void refresh() {
        if (texture == null) return;
        // While off, paint vanilla's hurt red back.
        boolean on = Effects.damageTint;
        // The signature covers every input to the paint, so unchanged settings skip the repaint;
        // while off, all settings collapse to one value.
        String sig = on ? Effects.tintColor + "/" + Effects.tintColor2 + "/"
                + Effects.tintGradient + "/" + Effects.tintOpacity : "vanilla";
        if (sig.equals(shown)) return;
        class_1011 img = texture.method_4525();
        if (img == null) return;
        // The overlay's alpha is how much of the entity's own colour shows through, so
        // full strength means alpha 0.
        int alpha = Math.round((1f - strength()) * 255f) << 24;
        for (int y = 0; y < 8; y++) {
            // Each row is one step of the gradient, top to bottom.
            int c = !on ? VANILLA
                    : alpha | (Effects.tintGradient ? Effects.mix(Effects.tintColor, Effects.tintColor2, y / 7f)
                    : Effects.tintColor);
            // Eight rows of sixteen columns; t = y / 7 runs from 0 on the top row to 1 on row 7.
            for (int x = 0; x < 16; x++) Gui.setPx(img, x, y, c);
        }
        texture.method_4524();
        shown = sig;
    }

    // --- Top-to-bottom gradient ------------------------------------------------

    /** Our marker in the patched entity shader. */
    public static final String SHADER_MARK = "VELMONT_GRADIENT";

    private static boolean shaderReady;
    public static int currentGradient = -1;

    /**
     * Whether the shader gradient can be used: the tint and its gradient are on, the
     * loaded entity shader carries our marker, and no Iris shader pack is active.
     */
    public static boolean gradientActive() {
        if (!Effects.damageTint || !Effects.tintGradient) return false;
        // Re-checking reopens the entity shader, so only do it every three seconds and
        // trust the answer in between.
        long now = class_156.method_658();
        // shaderChecked starts at 0, so the first call checks straight away.
        if (now - shaderChecked > 3000) {
            shaderChecked = now;
            shaderReady = shaderInUse() && !irisShadersOn();
        }
        return shaderReady;
    }

    /** Pack the gradient into the overlay UV for the patched shader: u holds the feet
     *  height in sixteenths of a block above -64 plus {@code whiteU}'s low bits, v holds
     *  the marker 11 in its top bits and the height in quarter blocks. */
    public static int gradientOverlay(int whiteU, double feet, float height) {
        // Clamp to the range the 11 bits can hold.
        int feetOff = (int) Math.round((Math.max(-64, Math.min(63.9, feet)) + 64) * 16) & 0x7FF;
        // Example: height 1.8 gives round(7.2) = 7, read back as 1.75 blocks; the clamp keeps it
        // to 0.25..3.75 blocks in 4 bits.
        int n = Math.max(1, Math.min(15, Math.round(height * 4)));
        // u: feet offset in bits 4 to 14, whiteU's low four bits below it.
        int u = feetOff << 4 | (whiteU & 0xF);
        // The shader tests v >> 8 == 11 to tell packed UVs from vanilla ones.
        int v = 11 << 8 | n << 4 | 3;
        // Example: feet 0, height 1.8, whiteU 0 gives u = 1024 << 4 = 16384 and v = 2816 | 112 | 3
        // = 2931.
        return u | v << 16;
    }

    private static long shaderChecked;

    /** Whether the loaded entity vertex shader carries our marker. */
    private static boolean shaderInUse() {
        try {
            Optional<class_3298> res = class_310.method_1551().method_1478().method_14486(
                    class_2960.method_60656("shaders/core/entity.vsh"));
            // A missing resource reads the same as one without the marker.
            if (res.isEmpty()) return false;
            try (InputStream in = res.get().method_14482()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8)
                        .contains(SHADER_MARK);
            }
        } catch (Exception e) {
            return false;
        }
    }

    /** Is an Iris shader pack on? Asked by reflection so Iris stays optional. */
    private static boolean irisShadersOn() {
        try {
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Object instance = api.getMethod("getInstance").invoke(null);
            return (boolean) api.getMethod("isShaderPackInUse").invoke(instance);
        } catch (Throwable t) {
            return false;
        }
    }

    /** The entity.vsh source with the overlay fetch replaced by one that, for our packed
     *  UVs, picks the tint row from the vertex's height; null when the line isn't there. */
    public static String patchShader(String vanilla) {
        String vanillaFetch = "overlayColor = texelFetch(Sampler1, UV1, 0);";
        // Null tells the caller no patch applies, e.g. when the shader has already been altered.
        if (vanilla == null || !vanilla.contains(vanillaFetch)) return null;
        // The GLSL undoes gradientOverlay's packing; the row is round((1 - t) * 7), so the feet
        // get row 7 and the top of the body row 0, matching refresh's top-to-bottom ramp. x & 15
        // restores whiteU's bits as the column.
        String fetched = """
                // VELMONT_GRADIENT: Velmont's Pack Editor two-colour damage tint (vanilla otherwise)
                    ivec2 apeOverlay = UV1;
                    if ((apeOverlay.y >> 8) == 11) {
                        float apeFeet = float(apeOverlay.x >> 4) / 16.0 - 64.0;
                        float apeHeight = max(0.25, float((apeOverlay.y >> 4) & 15) / 4.0);
                        float apeT = clamp((Position.y - apeFeet) / apeHeight, 0.0, 1.0);
                        apeOverlay = ivec2(apeOverlay.x & 15, int(round((1.0 - apeT) * 7.0)));
                    }
                    overlayColor = texelFetch(Sampler1, apeOverlay, 0);""";
        // Replaces every occurrence of the fetch line.
        return vanilla.replace(vanillaFetch, fetched);
    }
}
