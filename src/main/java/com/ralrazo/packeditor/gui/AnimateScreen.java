/*
 * Lets the user choose an animation effect, colour, speed and recolour option for one item and
 * watch the result loop live before saving it. The constructor loads the item's preview pixels and
 * any saved animation. Each control change then updates the working fields, and most changes call
 * rebuild so the cached frames match; render only picks a frame from that cache by elapsed time.
 * Layout positions set in method_25426 are read by both onClick and render, so hit areas and
 * drawing must use the same geometry. Save stores the animation through Animations.set, and Reset
 * can remove it; both then return to the parent screen.
 */
package com.ralrazo.packeditor.gui;

import com.ralrazo.packeditor.Animations;
import com.ralrazo.packeditor.ItemTextures;
import com.ralrazo.packeditor.WornArmour;
import com.ralrazo.packeditor.compat.ApeScreen;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_332;
import net.minecraft.class_3532;

/** Editor for one item's {@link Animations} effect: a settings panel beside a big preview.
 *  The colour picker is an HSV square (click / drag) with a hue bar and a row of quick swatches
 *  underneath.
 *
 *  Frames are cached and only rebuilt when a control changes. */
public class AnimateScreen extends ApeScreen {

    /** Quick-pick swatches under the picker. */
    private static final int[] PALETTE = {-1, -3750202, -7631989, -11908534, -15066598, -16777216, -50373, -30177,
            -9925, -8519877, -13710272, -16717313, -12867585, -13677569, -7717889, -2540545, -37931, -7644629, -38037,
            -10682532, -10682369, -164, -5239888, -23296};

    private final PackEditorScreen parent;
    private final ItemTextures.Entry item;
    /**
     * True when the item already had a saved animation on opening; Reset uses it to decide whether
     * to delete that entry and leave, or only reset the controls.
     */
    private final boolean existed;
    private final int[] base;        // current pixels (ARGB), row-major
    private final int bw, bh;        // base frame size

    /** A clickable panel button; {@code selected} marks the active choice. */
    private record Btn(int x, int y, int w, int h, String label, Runnable action, boolean selected) {
        /**
         * Half-open bounds, so a click on x + w falls on the next button to the right rather than
         * this one.
         */
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    private Animations.Effect effect = Animations.Effect.SHIMMER;
    private int color = 0xFFFFFFFF;  // live (while editing); committed by Save
    private int speed = 1;
    private boolean recolour;

    // HSV of the working colour (drives the picker cursor)
    private float hue, sat, val = 1f;

    private int[][] frames;          // cached animation frames; rebuilt on change
    private final List<Btn> buttons = new ArrayList<>();

    // layout (computed in init)
    private int panelX, svX, svY, svW, svH, hueY, palY, prevX, prevY, cell;
    private int drag; // 0 none, 1 sv-square, 2 hue-bar

    /**
     * A missing preview falls back to a blank 16x16 array, whose zero-alpha pixels render skips.
     * The HSV cursor is derived from the loaded colour so the picker opens where the saved colour
     * sits.
     */
    public AnimateScreen(PackEditorScreen parent, ItemTextures.Entry item) {
        super(class_2561.method_43470("Animate"));
        this.parent = parent;
        this.item = item;
        int[] size = new int[2];
        int[] px = Animations.previewBase(item, size);
        if (px == null) { px = new int[16 * 16]; size[0] = size[1] = 16; }
        base = px; bw = size[0]; bh = size[1];

        Animations.Anim saved = Animations.get(item.id());
        existed = saved != null;
        if (saved != null) {
            effect = saved.effect();
            // The saved colour is kept as RGB only (anim masks it with 0xFFFFFF), so full alpha is
            // forced back on for drawing and swatch comparison.
            color = saved.color() | 0xFF000000;
            recolour = saved.recolour();
            speed = saved.speed();
        }
        float[] hsv = Color.RGBtoHSB((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, null);
        hue = hsv[0]; sat = hsv[1]; val = hsv[2];
        rebuild();
    }

    /** The working effect as a record, fed to {@link Animations#frames} and {@link Animations#set}. */
    private Animations.Anim anim() { return new Animations.Anim(effect, color & 0xFFFFFF, recolour, speed); }
    /**
     * Must run after any change that alters how frames look, because render never regenerates the
     * cache itself.
     */
    private void rebuild() { frames = Animations.frames(base, bw, bh, anim()); }

    @Override
    protected void method_25426() {
        buttons.clear();
        // Rebuilds every button, reading the current state for each selected flag, so it is re-run
        // after a button action to refresh the highlights.
        final int top = 34, bottom = this.field_22790 - 10, pw = 194;

        panelX = this.field_22789 - 12 - pw;

        int areaW = panelX - 24, areaH = bottom - top - 30;
        // Largest whole-pixel scale that fits both directions, never below 1. Example: width 400
        // gives panelX 194 and areaW 170, so a 16-wide frame gets 170/16 = 10; prevX is then 12 +
        // (170 - 160)/2 = 17.
        cell = Math.max(1, Math.min(areaW / bw, areaH / bh));
        prevX = 12 + (areaW - cell * bw) / 2;
        prevY = top + (areaH - cell * bh) / 2;

        // effect buttons - 3 per row
        int y = top + 10;
        Animations.Effect[] effs = Animations.Effect.values();
        // Three buttons share the 194-pixel panel with 3-pixel gaps: (194 - 6)/3 = 62 wide. Effect
        // index 4 lands in column 1, row 1, at panelX + 65 and y + 18.
        int ew = (pw - 6) / 3;
        for (int i = 0; i < effs.length; i++) {
            Animations.Effect e = effs[i];
            buttons.add(new Btn(panelX + (i % 3) * (ew + 3), y + (i / 3) * 18, ew, 15,
                    e.label, () -> { effect = e; rebuild(); }, effect == e));
        }
        // (n + 2)/3 rounds the row count up, for example 7 effects need 3 rows. Render repeats
        // this formula to place the effect description below the buttons.
        y += 18 * (((effs.length + 2) / 3)) + 12;

        // colour picker under a small "Colour" header, then quick swatches
        svX = panelX; svW = pw;
        svY = y + 12;
        // The square is clamped to 12..32 pixels tall, shrinking on short windows so the controls
        // below still fit above the footer.
        svH = Math.max(12, Math.min(32, bottom - 150 - svY));
        hueY = svY + svH + 4;
        palY = hueY + 10;
        // Leaves 30 pixels for the swatches: 24 entries at 12 per row make two rows at offsets 0
        // and 15, each 13 tall.
        y = palY + 30 + 4;

        // "Recolour the item too" - a toggle
        buttons.add(new Btn(panelX, y, pw, 15,
                "Recolour the item too: " + (recolour ? "On" : "Off"),
                () -> { recolour = !recolour; rebuild(); }, recolour));
        y += 19;
        String[] sLabels = {"Slow", "Normal", "Fast"};
        int sw3 = (pw - 6) / 3;
        for (int i = 0; i < 3; i++) {
            final int s = i;
            // Speed only changes the playback timing read in render, so this action does not call
            // rebuild.
            buttons.add(new Btn(panelX + i * (sw3 + 3), y, sw3, 15, sLabels[i], () -> speed = s, speed == i));
        }

        // footer row: Save / Cancel / Reset sit just above the panel's bottom edge (the hint
        // sits on the left, over the preview area, so there's no overlap)
        int bw3 = (pw - 6) / 3;
        buttons.add(new Btn(panelX, bottom - 20, bw3, 18, "\u2714 Save", this::save, true));
        buttons.add(new Btn(panelX + bw3 + 3, bottom - 20, bw3, 18, "Cancel", this::method_25419, false));
        buttons.add(new Btn(panelX + 2 * (bw3 + 3), bottom - 20, bw3, 18, "\u21BA Reset", this::reset, false));
    }

    /** Save: store the animation, notify the parent and go back. */
    private void save() {
        Animations.set(item.id(), anim());
        parent.onAnimated(item, true);
        field_22787.method_1507(parent);
    }

    /** Reset: restore the default controls; if the item had a saved animation, remove it and go back. */
    private void reset() {
        effect = Animations.Effect.SHIMMER;
        recolour = false;
        speed = 1;
        setColor(0xFFFFFF);
        if (existed) { Animations.set(item.id(), null); parent.onAnimated(item, false); field_22787.method_1507(parent); }
    }

    /**
     * Cancel and close discard the working settings, because nothing is written until Save.
     */
    @Override
    public void method_25419() { field_22787.method_1507(parent); }

    /** Set the working colour AND refresh the live frames. */
    private void setColor(int c) {
        // The HSV fields are re-derived as well so the picker cursors jump to the new colour.
        color = c | 0xFF000000;
        float[] hsv = Color.RGBtoHSB((c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF, null);
        hue = hsv[0]; sat = hsv[1]; val = hsv[2];
        rebuild();
    }

    private void pickColor(double mx, double my) {
        if (drag == 1) {
            // Dividing by width - 1 makes the last pixel column map exactly to 1. Value is
            // inverted so the top row is 1, matching the square drawn light-to-black downward.
            // Clamping keeps drags outside the square in range.
            sat = (float) Math.max(0, Math.min(1, (mx - svX) / (svW - 1)));
            val = (float) Math.max(0, Math.min(1, 1 - (my - svY) / (svH - 1)));
        } else {
            hue = (float) Math.max(0, Math.min(1, (mx - svX) / (svW - 1)));
        }
        // The colour is rebuilt from all three HSV parts, so a hue change keeps the current
        // saturation and value.
        color = 0xFF000000 | class_3532.method_15369(hue, sat, val);
        rebuild();
    }

    @Override
    protected boolean onClick(ApeScreen.Ptr click, boolean doubled) {
        double mx = click.x(), my = click.y();
        if (click.button() == 0) {
            // Buttons are tested first, and the first hit wins. Re-initialising only while this
            // screen is still current avoids rebuilding a screen that the action has just
            // replaced.
            for (Btn b : buttons) if (b.contains(mx, my)) { b.action().run(); if (field_22787.field_1755 == this) method_41843(); return true; }
            if (mx >= svX && mx < svX + svW && my >= svY && my < svY + svH) { drag = 1; pickColor(mx, my); return true; }
            // The hue hit area runs from 2 above to 8 below hueY, taller than the 6-pixel bar
            // drawn, to make it easier to grab.
            if (mx >= svX && mx < svX + svW && my >= hueY - 2 && my < hueY + 8) { drag = 2; pickColor(mx, my); return true; }
            for (int i = 0; i < PALETTE.length; i++) {
                // Same grid as render: 16-pixel pitch with 14 by 13 swatches, so the gaps between
                // swatches do not pick anything.
                int sx = svX + (i % 12) * 16, sy = palY + (i / 12) * 15;
                if (mx >= sx && mx < sx + 14 && my >= sy && my < sy + 13) { setColor(PALETTE[i]); return true; }
            }
        }
        return super.onClick(click, doubled);
    }

    @Override
    protected boolean onDrag(ApeScreen.Ptr click, double dx, double dy) {
        // While a drag mode is active, every move updates the colour even when the pointer leaves
        // the square; the clamps in pickColor hold it at the edge.
        if (drag != 0) { pickColor(click.x(), click.y()); return true; }
        return super.onDrag(click, dx, dy);
    }

    /**
     * Clears the drag mode on any release, so a later move without a press never changes the
     * colour.
     */
    @Override
    protected boolean onRelease(ApeScreen.Ptr click) { drag = 0; return super.onRelease(click); }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);
        // Elapsed seconds, which drive both the frame index and the shifting accent colours.
        double t = class_156.method_658() / 1000.0;

        PackEditorScreen.round(g, 6, 6, this.field_22789 - 12, this.field_22790 - 12, 0x70101018);
        PackEditorScreen.outline(g, 6, 6, this.field_22789 - 12, this.field_22790 - 12, 0x40FFFFFF);

        class_2561 title = class_2561.method_43470("\u2726 Animate ")
                .method_10862(class_2583.field_24360.method_10982(true).method_36139(PackEditorScreen.accent(t * 0.15) & 0xFFFFFF))
                .method_10852(class_2561.method_43470("\u2014 " + new class_1799(item.item()).method_7964().getString())
                        .method_10862(class_2583.field_24360.method_10982(false).method_36139(0xC9C1DC)));
        g.method_51439(field_22793, title, 14, 14, 0xFFFFFFFF, true);

        // ---- preview: cycle the cached frames; frame time follows the chosen speed,
        //      looping every 16 frames.
        int frame = (int) (t * 20.0 / Animations.frameTime(speed)) % Animations.FRAMES;
        // t * 20 counts twentieths of a second; dividing by frameTime(speed) turns that into frame
        // steps, wrapped by FRAMES. Example: at t = 3.5 with a frame time of 2, the step is 35.
        int[] px = frames[frame];
        for (int y = 0; y < bh; y++) for (int x = 0; x < bw; x++) {
            int x0 = prevX + x * cell, y0 = prevY + y * cell;
            // The checker shows through transparent pixels. Only fully transparent pixels are
            // skipped, so partly transparent ones blend over it.
            g.method_25294(x0, y0, x0 + cell, y0 + cell, ((x + y) & 1) == 0 ? 0xFF2A2536 : 0xFF221E2C); // checker
            int c = px[y * bw + x];
            if ((c >>> 24) != 0) g.method_25294(x0, y0, x0 + cell, y0 + cell, c);
        }
        PackEditorScreen.outline(g, prevX - 1, prevY - 1, bw * cell + 2, bh * cell + 2, PackEditorScreen.accent(t * 0.1));
        // The hint text depends on whether the item has a worn-armour target, and it is trimmed to
        // the width of the preview area.
        String hint = WornArmour.wornTarget(item.id()) != null
                ? "On your picked armour (Gear tab) \u2014 also plays when you wear it"
                : "Goes on top of how this item looks now \u2014 vanilla, your drawing or a pack";
        g.method_51433(field_22793, field_22793.method_27523(hint, panelX - 24), 12, this.field_22790 - 24, 0xFF8D85A3, false);

        // ---- effect
        g.method_51433(field_22793, "Effect", panelX, 34, 0xFFC9C1DC, false);
        int effectRowsHeight = 18 * ((Animations.Effect.values().length + 2) / 3) + 1;
        g.method_51433(field_22793, field_22793.method_27523(effect.info
                + (effect == Animations.Effect.RAINBOW ? " (colour not used)" : ""), svW),
                panelX, 44 + effectRowsHeight, 0xFF8D85A3, false);

        for (Btn b : buttons) {
            boolean hov = b.contains(mouseX, mouseY);
            // The Save button is recognised by its check-mark label and drawn with the accent
            // gradient instead of the selected, hover or plain fill.
            boolean primary = b.label().startsWith("\u2714");
            if (primary) g.method_25296(b.x(), b.y(), b.x() + b.w(), b.y() + b.h(), PackEditorScreen.accent(t * 0.15), PackEditorScreen.accent(t * 0.15 + 0.33));
            else PackEditorScreen.round(g, b.x(), b.y(), b.w(), b.h(), b.selected() ? 0xFF3A2C55 : hov ? 0xFF221B2F : 0xFF17131F);
            PackEditorScreen.outline(g, b.x(), b.y(), b.w(), b.h(), b.selected() && !primary ? PackEditorScreen.accent(t * 0.2) : hov ? 0xFFFFFFFF : 0xFF2C2539);
            g.method_25300(field_22793, b.label(), b.x() + b.w() / 2, b.y() + (b.h() - 8) / 2, 0xFFFFFFFF);
        }

        // ---- colour picker
        g.method_25294(svX, svY - 12, svX + 10, svY - 2, color);
        PackEditorScreen.outline(g, svX, svY - 12, 10, 10, 0xFFFFFFFF);
        g.method_51433(field_22793, String.format("Colour  #%06X", color & 0xFFFFFF), svX + 14, svY - 11, 0xFFC9C1DC, false);
        for (int i = 0; i < svW; i++) {
            // Each column of the square is a gradient from full value at that column's saturation
            // down to black, matching pickColor's mapping. The hue strip beside it samples full
            // saturation and value.
            g.method_25296(svX + i, svY, svX + i + 1, svY + svH,
                    0xFF000000 | class_3532.method_15369(hue, i / (float) (svW - 1), 1f), 0xFF000000);
            g.method_25294(svX + i, hueY, svX + i + 1, hueY + 6, 0xFF000000 | class_3532.method_15369(i / (float) (svW - 1), 1f, 1f));
        }
        // The cursor positions invert pickColor's mapping, so a clicked pixel gets the marker
        // drawn on it.
        int kx = svX + Math.round(sat * (svW - 1)), ky = svY + Math.round((1 - val) * (svH - 1));
        PackEditorScreen.outline(g, kx - 2, ky - 2, 5, 5, 0xFFFFFFFF);
        int hx = svX + Math.round(hue * (svW - 1));
        PackEditorScreen.round(g, hx - 2, hueY - 2, 5, 10, 0xFFFFFFFF);
        // A swatch gets a bright outline only when the working colour equals its value exactly.
        for (int i = 0; i < PALETTE.length; i++) {
            int sx = svX + (i % 12) * 16, sy = palY + (i / 12) * 15;
            PackEditorScreen.round(g, sx, sy, 14, 13, PALETTE[i]);
            PackEditorScreen.outline(g, sx, sy, 14, 13, PALETTE[i] == color ? 0xFFFFFFFF : 0x50FFFFFF);
        }
    }

    /**
     * Returning false keeps the game running behind this screen.
     */
    @Override
    public boolean method_25421() { return false; }
}
