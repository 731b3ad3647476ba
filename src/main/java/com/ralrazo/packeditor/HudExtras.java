/*
 * Draws two optional HUD overlays, each switched on by a flag in Effects: a flashing row of worn
 * armour pieces that are close to breaking, and a ring under the crosshair showing the fraction
 * that Game.lungeCharge reports. render is the entry point, and it draws nothing when there is no
 * player or field_1842 is set. The ring is drawn between a push and a pop of the context
 * transform, so its translate and scale don't carry over into later drawing.
 */
package com.ralrazo.packeditor;

import com.ralrazo.packeditor.compat.Game;
import com.ralrazo.packeditor.compat.Gui;

import net.minecraft.class_1304;
import net.minecraft.class_156;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;

/** In-world HUD overlays: armour durability warnings and the lunge charge ring. */
public final class HudExtras {
    private static final class_1304[] ARMOUR = {
            class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166};

    private HudExtras() {
    }

    public static void render(class_332 ctx, float tickDelta) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1690.field_1842) return;
        if (Effects.durabilityWarning) durability(ctx, mc.field_1724);
        if (Effects.spearCharge) lunge(ctx, mc.field_1724, tickDelta);
    }

    private static void durability(class_332 ctx, class_1657 player) {
        // Switches between the bright and the dim colours every 400 units of method_658's clock,
        // which makes the warnings flash.
        boolean lit = class_156.method_658() / 400 % 2 == 0;
        int x = ctx.method_51421() / 2 + 96;
        int y = ctx.method_51443() - 20;
        for (class_1304 slot : ARMOUR) {
            class_1799 stack = player.method_6118(slot);
            if (stack.method_7960() || !stack.method_7963()) continue;
            int left = stack.method_7936() - stack.method_7919();
            // Only pieces with under a tenth of their durability left are shown; for example, 36
            // left of 363 gives 360 < 363, so the piece shows as 9%.
            if (left * 10 >= stack.method_7936()) continue;
            ctx.method_25294(x - 1, y - 1, x + 17, y + 17, lit ? 0xA0FE2020 : 0x60400000);
            ctx.method_51427(stack, x, y);
            String pct = Math.max(0, left * 100 / stack.method_7936()) + "%";
            ctx.method_51433(mc().field_1772, pct, x + 8 - mc().field_1772.method_1727(pct) / 2,
                    y - 10, lit ? 0xFFFF5555 : 0xFFFFFFFF, true);
            // Each piece that is shown moves the next one 22 pixels to the right, and skipped
            // pieces leave no gap.
            x += 22;
        }
    }

    /** Draws a ring under the crosshair that fills as the lunge charges, with a dot when full. */
    private static void lunge(class_332 ctx, class_1657 player, float tickDelta) {
        float t = Game.lungeCharge(player, tickDelta);
        if (t < 0) return;
        float guiScale = class_310.method_1551().method_22683().method_4495();
        float cx = ctx.method_51421() / 2f;
        float cy = ctx.method_51443() / 2f + 19f;
        Gui.push(ctx);
        Gui.translate(ctx, cx, cy);
        // Undoing the GUI scale lets the ring be plotted in screen pixels, so the radius is
        // multiplied by guiScale; at scale 3 the radius is 16.5 and the ring has 116 points.
        Gui.scale(ctx, 1f / guiScale, 1f / guiScale);
        float r = 5.5f * guiScale;
        int points = Math.max(32, Math.round(r * 7f));
        for (int i = 0; i < points; i++) {
            double a = 2 * Math.PI * i / points;
            boolean filled = t >= 1f || (float) i / points < t;
            // Filled points run clockwise from the top, and their alpha rises from 112 towards 240
            // as the charge grows; at full charge every point is drawn at 0xF0.
            int c = t >= 1f ? 0xF0FFFFFF
                    : filled ? (((int) (112 + 128 * t)) << 24) | 0xFFFFFF : 0x38FFFFFF;
            // The ring's thickness comes from stepping the radius by 1; at scale 3 this draws rows
            // at 14.7 and 15.7.
            for (float rr = r - Math.max(1f, guiScale * 0.6f); rr <= r; rr++) {
                int x = Math.round((float) Math.sin(a) * rr);
                int y = Math.round((float) -Math.cos(a) * rr);
                ctx.method_25294(x, y, x + 1, y + 1, c);
            }
        }
        if (t >= 1f) {
            int d = Math.max(1, Math.round(guiScale * 0.75f));
            ctx.method_25294(-d, -d, d, d, 0xF0FFFFFF);
        }
        Gui.pop(ctx);
    }

    private static class_310 mc() {
        return class_310.method_1551();
    }
}
