package com.ralrazo.packeditor;

import com.ralrazo.packeditor.compat.Gui;

import java.util.Random;

import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** The animated title-screen backdrop and mod badge. */
public final class TitleBackground {
    private static final class_2960 ICON =
            class_2960.method_60655("awerialspackeditor", "icon.png");

    /** Splash lines to rotate through over time. */
    public static final String[] SPLASHES = {
            "Subscribe to Corvin!",
            "Best mod ever.",
            "What's Cool and a Goat? Corvin!"
    };

    private static final int STARS = 110;

    /** Star field as {x, y, drift speed, phase} — fixed seed so every layout shares it. */
    private static final float[][] STAR = new float[STARS][4];

    static {
        // A fixed seed gives the same star layout every launch.
        Random r = new Random(42);
        for (float[] s : STAR) {
            s[0] = r.nextFloat();                       // x 0..1
            s[1] = r.nextFloat();                       // y 0..1
            // Speeds range over 0.004 to 0.016 screen heights per second.
            s[2] = 0.004f + r.nextFloat() * 0.012f;     // fall speed (shared timebase seconds)
            s[3] = r.nextFloat() * 6.28f;               // twinkle phase
        }
    }

    /** The current splash, switching every four seconds. */
    public static String splash() {
        // Four-second slots; the three lines cycle every 12 seconds.
        return SPLASHES[(int) ((class_156.method_658() / 4000) % SPLASHES.length)];
    }

    private TitleBackground() {
    }

    /**
     * The animated backdrop: dark violet gradient, two gently undulating translucent
     * bands, and a field of twinkling falling stars.
     */
    public static void renderBackdrop(class_332 ctx, int w, int h) {
        double t = class_156.method_658() / 1000.0;
        ctx.method_25296(0, 0, w, h, 0xFF1C0D38, 0xFF07040F);

        // Two gently undulating translucent bands.
        for (int x = 0; x < w; x += 3) {
            int y1 = (int) (h * 0.42 + Math.sin(x * 0.012 + t * 0.35) * h * 0.06);
            int y2 = (int) (h * 0.58 + Math.sin(x * 0.009 - t * 0.28 + 2.0) * h * 0.07);
            ctx.method_25296(x, y1 - 40, x + 3, y1, 0x00000000, 0x229D7BFF);
            ctx.method_25296(x, y1, x + 3, y1 + 40, 0x229D7BFF, 0x00000000);
            ctx.method_25296(x, y2 - 30, x + 3, y2, 0x0000E9FF, 0x1600E9FF);
            ctx.method_25296(x, y2, x + 3, y2 + 30, 0x1600E9FF, 0x0000E9FF);
        }

        // Twinkling starfield, falling gently downward and wrapping.
        for (float[] s : STAR) {
            // Java's % keeps the sign of the dividend, so the second "+ 1.0) % 1.0" maps the value
            // into [0, 1). y grows over time and wraps from the bottom edge back to the top.
            float y = (float) ((((s[1] + t * s[2]) % 1.0) + 1.0) % 1.0);
            int sx = (int) (s[0] * w);
            int sy = (int) (y * h);
            // Alpha swings between 110 and 255.
            int a = (int) (110 + 145 * (0.5 + 0.5 * Math.sin(t * 2.2 + s[3])));
            // Stars faster than 0.012 (the top third of the speed range) get the paler tint.
            int c = (a << 24) | (s[2] > 0.012f ? 0xFFE6FF : 0xD9C8FF);
            ctx.method_25294(sx, sy, sx + 1, sy + 1, c);
            // Only the biggest stars get a soft cross flare.
            if (s[2] > 0.013f) {
                int c2 = ((a / 3) << 24) | 0xE8DCFF;
                ctx.method_25294(sx - 1, sy, sx, sy + 1, c2);
                ctx.method_25294(sx + 1, sy, sx + 2, sy + 1, c2);
                ctx.method_25294(sx, sy - 1, sx + 1, sy, c2);
                ctx.method_25294(sx, sy + 1, sx + 1, sy + 2, c2);
            }
        }
    }

    public static void render(class_332 ctx, int w, int h) {
        renderBackdrop(ctx, w, h);

        double t = class_156.method_658() / 1000.0;
        class_327 tr = class_310.method_1551().field_1772;

        // Gently bobbing mod-icon badge sits to the LEFT of the menu buttons. Show only
        // the icon when the gutter beside the buttons is too narrow for the box.
        int bob = (int) Math.round(Math.sin(t * 1.6) * 2.0);
        // Example: w = 480 gives room 130, cw 100 and cx 19. Below w = 220 the room is negative
        // and nothing is drawn.
        int room = (w - 200) / 2 - 10;                 // free gutter, either side of the buttons
        int cw = Math.min(room, 100);
        int cx = Math.max(4, (room - cw) / 2 + 4);     // left offset of the badge
        int cy = h / 4 + 44;
        if (cw < 40) {                                 // too cramped to draw at all
            return;
        }
        // From 40 up to 83 pixels wide only the 32x32 icon fits; the full card needs 84 or more.
        if (cw < 84) {                                 // icon only — no card fits
            Gui.texture(ctx, ICON, cx + (cw - 32) / 2, cy + bob, 32, 32, 128, 128, 0xFFFFFFFF);
            return;
        }
        int ch = 74;
        ctx.method_25294(cx, cy, cx + cw, cy + ch, 0x601A0E30);
        ctx.method_25294(cx, cy, cx + cw, cy + 1, 0x809D7BFF);
        ctx.method_25294(cx, cy + ch - 1, cx + cw, cy + ch, 0x809D7BFF);
        Gui.texture(ctx, ICON, cx + (cw - 32) / 2, cy + 5 + bob, 32, 32, 128, 128, 0xFFFFFFFF);
        ctx.method_25300(tr, "Corvin's", cx + cw / 2, cy + 41, 0xFFE4D8FF);
        ctx.method_25300(tr, "Pack Editor", cx + cw / 2, cy + 51, 0xFFE4D8FF);
        // push and pop must pair; translating before scaling keeps the hint centred on that point
        // at 0.75 size.
        Gui.push(ctx);
        Gui.translate(ctx, cx + cw / 2.0f, cy + 63);
        Gui.scale(ctx, 0.75f, 0.75f);
        ctx.method_25300(tr, "Press O to edit your look", 0, 0, 0xFF9D8FBF);
        Gui.pop(ctx);
    }
}
