package com.ralrazo.packeditor.gui;

import com.ralrazo.packeditor.DrawnParts;
import com.ralrazo.packeditor.GuiThemes;
import com.ralrazo.packeditor.PackEditorClient;
import com.ralrazo.packeditor.Variant;
import com.ralrazo.packeditor.compat.ApeScreen;
import com.ralrazo.packeditor.compat.Gui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;

/**
 * Whole-GUI colours: one flat colour tints every inventory, chest and button, or a
 * two-colour gradient paints the GUI in a chosen direction.
 *
 * The left side previews vanilla's inventory as a stand-in for any GUI. Its pixels are
 * run through GuiThemes and Variant.RecolourVariant.recolour to show the result.
 *
 * The working colour is picked with a saturation/brightness box and a hue slider, plus a
 * set of preset swatches.
 */
public class GuiColourScreen extends ApeScreen {

    /** Preset swatches, twelve to a row. */
    private static final int[] PALETTE = {
            0xFFFFFFFF, 0xFFC6C6C6, 0xFF8B8B8B, 0xFF4A4A4A, 0xFF1A1A1A, 0xFF000000, //
            0xFFFF3B3B, 0xFFFF8A1F, 0xFFFFD93B, 0xFF7DFF3B, 0xFF2ECC40, 0xFF00E9FF, //
            0xFF3BA7FF, 0xFF2F4BFF, 0xFF8A3BFF, 0xFFD93BFF, 0xFFFF6BD5, 0xFF8B5A2B, //
            0xFF9D7BFF, 0xFF5CFFC0, 0xFFFF5C8A, 0xFFFFF36B, 0xFFB00BB0, 0xFFFFA500
    };
    /** The dynamic texture the stand-in GUI is drawn into, so we can update it on edit. */
    private static final class_2960 PREVIEW_ID = class_2960.method_60655("awerialspackeditor", "gui_colour_preview");

    /**
     * Hit test is half-open on both axes, so a point on the far edge belongs to the next button
     * and the 3 px gaps between buttons match none.
     */
    private record Btn(int x, int y, int w, int h, String label, Runnable action, boolean selected) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    private final PackEditorScreen parent;
    /** The working colour(s); the edited one is what the saturation/hue box targets. */
    private final int[] colours = {0x9D7BFF, 0x3BA7FF};
    /**
     * Index into colours; it only becomes 1 in gradient mode, and turning gradient off resets it
     * to 0.
     */
    private int editing;
    private boolean gradient;
    /**
     * One of 'v', 'h' or 'd', as set by the direction buttons.
     */
    private char dir = 'v';
    /**
     * Each lies in 0..1 and mirrors colours[editing]. pickColour fills them from the colour, and
     * pick() goes the other way.
     */
    private float hue, sat, val;
    /** The stand-in GUI's own pixels, so we can re-colour them without touching the file. */
    private int[] base;
    private int bw, bh;
    private class_1043 preview;
    /**
     * Starts true so the first render builds the preview.
     */
    private boolean dirty = true;
    private final List<Btn> buttons = new ArrayList<>();
    private int panelX;
    /** The saturation/brightness box and the hue slider. */
    private int svX, svY, svW, svH, hueY, palY;
    /** 1 = dragging the saturation/brightness box, 2 = dragging the hue slider. */
    private int drag;

    public GuiColourScreen(PackEditorScreen parent, String current) {
        super(class_2561.method_43470("GUI colours"));
        this.parent = parent;
        // Reopened from an existing guigrad: — pick up its colours and direction.
        if (current != null && current.startsWith("guigrad:")) {
            Variant.GuiGradientVariant g = Variant.GuiGradientVariant.of(current);
            if (g != null) {
                colours[0] = g.a;
                colours[1] = g.b;
                dir = g.dir;
                gradient = true;
            }
        } else if (current != null && current.startsWith("recolour:")) {
            // Reopened from an existing recolour: — start on its colour.
            Variant.RecolourVariant r = Variant.RecolourVariant.of(current);
            if (r != null) colours[0] = r.color & 0xFFFFFF;
        }
        // Load the stand-in GUI's pixels.
        try (class_1011 inv = DrawnParts.vanillaPart(guiPart())) {
            if (inv != null) {
                bw = inv.method_4307();
                bh = inv.method_4323();
                base = new int[bw * bh];
                for (int y = 0; y < bh; y++)
                    for (int x = 0; x < bw; x++) base[y * bw + x] = Gui.px(inv, x, y);
            }
        } catch (Exception e) {
            PackEditorClient.LOGGER.warn("Couldn't load the inventory for the GUI colour preview", e);
        }
        // Seeds hue/sat/val from colours[0], whether it was loaded or left at its default.
        pickColour(0);
    }

    /** The inventory screen — it stands in for every GUI in the game. */
    private static DrawnParts.Part guiPart() {
        return new DrawnParts.Part(null, "Inventory", "gui/container/inventory.png", new int[]{0, 0, 176, 166});
    }

    private void pickColour(int i) {
        editing = i;
        int c = colours[i];
        // Takes 0..255 channels and gives {h, s, b} in 0..1. Example: 0x3BA7FF is r=59, g=167,
        // b=255, giving roughly h=0.575, s=0.769, b=1.0.
        float[] hsv = Color.RGBtoHSB(c >> 16 & 0xFF, c >> 8 & 0xFF, c & 0xFF, null);
        hue = hsv[0];
        sat = hsv[1];
        val = hsv[2];
    }

    private void setColour(int rgb) {
        colours[editing] = rgb & 0xFFFFFF;
        // Re-derives hue/sat/val so the box and hue markers jump to the new colour.
        pickColour(editing);
        dirty = true;
    }

    @Override
    protected void method_25426() {
        // The button list is rebuilt after every button action, so without the clear the buttons
        // would pile up.
        buttons.clear();
        int top = 34;
        int bottom = field_22790 - 10;
        // --- The options column with the picker, to the right of the preview. ---
        int pw = 194;
        panelX = field_22789 - pw - 12;
        int y = top;
        // Two half-width buttons with a 3 px gap: (194-3)/2 = 95, which fills 193 of the 194 px.
        int hw = (pw - 3) / 2;
        buttons.add(new Btn(panelX, y, pw, 16, "Gradient: " + (gradient ? "On" : "Off"), () -> {
            gradient = !gradient;
            if (!gradient) pickColour(0);
            dirty = true;
        }, gradient));
        y += 20;
        if (gradient) {
            buttons.add(new Btn(panelX, y, hw, 16, "Colour 1", () -> pickColour(0), editing == 0));
            buttons.add(new Btn(panelX + hw + 3, y, hw, 16, "Colour 2", () -> pickColour(1), editing == 1));
            y += 20;
            // Three buttons with two 3 px gaps: (194-6)/3 = 62, which fills 192 px.
            int tw = (pw - 6) / 3;
            String[][] dirs = {{"v", "Top-Bottom"}, {"h", "Left-Right"}, {"d", "Diagonal"}};
            for (int i = 0; i < 3; i++) {
                // Copied into a per-iteration local so each lambda keeps its own direction.
                char d = dirs[i][0].charAt(0);
                buttons.add(new Btn(panelX + i * (tw + 3), y, tw, 16, dirs[i][1], () -> {
                    dir = d;
                    dirty = true;
                }, dir == d));
            }
            y += 20;
        }

        // --- The picker: the current colour, then the box, the hue bar, the swatches. ---
        svX = panelX;
        svW = pw;
        svY = y + 14; // room above for the current colour's swatch and hex
        // Clamped to 14..44, leaving 70 px below for the hue bar, swatches and Save row. Example:
        // height 240 in gradient mode gives svY=108 and 230-70-108=52, which clamps to 44.
        svH = Math.max(14, Math.min(44, bottom - 70 - svY));
        hueY = svY + svH + 4;
        palY = hueY + 10;

        int sw = (pw - 3) / 2;
        // The label's leading "✔" is what render uses to pick the gradient style, so the two must
        // change together.
        buttons.add(new Btn(panelX, bottom - 20, sw, 18, "✔ Save", this::save, true));
        buttons.add(new Btn(panelX + sw + 3, bottom - 20, sw, 18, "Cancel", this::method_25419, false));
    }

    private void save() {
        // In one-colour mode colours[1] is kept for a later toggle but is not saved.
        String id = gradient
                ? new Variant.GuiGradientVariant(colours[0], colours[1], dir).id
                : new Variant.RecolourVariant(colours[0]).id;
        parent.onGuiColour(id);
        method_25419();
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    @Override
    public void method_25432() {
        // Releases the texture registered under PREVIEW_ID, but only if one was made.
        if (preview != null) {
            field_22787.method_1531().method_4615(PREVIEW_ID);
            preview = null;
        }
        super.method_25432();
    }

    // --- The working colour, from the box / hue / swatches. ---

    private void pick(double mx, double my) {
        if (drag == 1) {
            // Dividing by size-1 maps the last pixel to exactly 1: with svW=194, mx=svX+193 gives
            // sat 1.0. The clamp covers drags that leave the box, and svH is at least 14, so the
            // divisor is never zero. val is inverted so the top of the box is brightest.
            sat = (float) Math.max(0, Math.min(1, (mx - svX) / (svW - 1)));
            val = (float) Math.max(0, Math.min(1, 1 - (my - svY) / (svH - 1)));
        } else {
            hue = (float) Math.max(0, Math.min(1, (mx - svX) / (svW - 1)));
        }
        // Writes the colour directly rather than through setColour. Re-deriving HSB from a grey or
        // black result would snap hue to 0 while dragging.
        colours[editing] = class_3532.method_15369(hue, sat, val) & 0xFFFFFF;
        dirty = true;
    }

    @Override
    protected boolean onClick(ApeScreen.Ptr click, boolean doubled) {
        double mx = click.x(), my = click.y();
        if (click.button() == 0) {
            for (Btn b : buttons) {
                if (b.contains(mx, my)) {
                    b.action().run();
                    // Save and Cancel leave this screen, so the rebuild happens only if it is
                    // still the current one.
                    if (field_22787.field_1755 == this) method_41843(); // keep in-place toggles fresh
                    return true;
                }
            }
            if (mx >= svX && mx < svX + svW && my >= svY && my < svY + svH) {
                drag = 1;
                pick(mx, my);
                return true;
            }
            // Band runs from hueY-2 to hueY+8, matching the 10 px hue marker. The box ends 4 px
            // above hueY, so the two zones never overlap.
            if (mx >= svX && mx < svX + svW && my >= hueY - 2 && my < hueY + 8) {
                drag = 2;
                pick(mx, my);
                return true;
            }
            // A swatch.
            for (int i = 0; i < PALETTE.length; i++) {
                // Twelve to a row on a 16×15 pitch with 14×13 cells; this must match the swatch
                // drawing in render. 12×16 = 192 fits the 194 px column.
                int sx = svX + (i % 12) * 16, sy = palY + (i / 12) * 15;
                if (mx >= sx && mx < sx + 14 && my >= sy && my < sy + 13) {
                    setColour(PALETTE[i]);
                    return true;
                }
            }
        }
        return super.onClick(click, doubled);
    }

    @Override
    protected boolean onDrag(ApeScreen.Ptr click, double dx, double dy) {
        // Once a drag has started it follows the pointer even outside the box; pick() clamps.
        if (drag != 0) {
            pick(click.x(), click.y());
            return true;
        }
        return super.onDrag(click, dx, dy);
    }

    @Override
    protected boolean onRelease(ApeScreen.Ptr click) {
        drag = 0;
        return super.onRelease(click);
    }

    /** Re-draws the stand-in GUI with the current colour(s) — so it only runs on an edit. */
    private void updatePreview() {
        if (base == null) return;
        if (preview == null) {
            preview = Gui.dynamicTexture("GUI colour preview", bw, bh);
            field_22787.method_1531().method_4616(PREVIEW_ID, preview);
        }
        class_1011 img = preview.method_4525();
        if (img == null) return;
        // Starts from base every time, so a recolour never compounds on the previous result.
        for (int y = 0; y < bh; y++)
            for (int x = 0; x < bw; x++) Gui.setPx(img, x, y, base[y * bw + x]);
        if (gradient) GuiThemes.applyGradient(img, colours[0], colours[1], dir);
        else
            for (int y = 0; y < bh; y++)
                for (int x = 0; x < bw; x++) {
                    int c = Gui.px(img, x, y);
                    // Fully transparent pixels stay transparent.
                    if (c >>> 24 != 0) Gui.setPx(img, x, y, Variant.RecolourVariant.recolour(c, colours[0]));
                }
        preview.method_4524();
        dirty = false;
    }

    // --- Render ---

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        double time = class_156.method_658() / 1000.0;
        PackEditorScreen.round(ctx, 6, 6, field_22789 - 12, field_22790 - 12, 0x70101018);
        PackEditorScreen.outline(ctx, 6, 6, field_22789 - 12, field_22790 - 12, 0x40FFFFFF);

        class_2561 title = class_2561.method_43470("✎ GUI colours ")
                .method_10862(class_2583.field_24360.method_10982(true).method_36139(PackEditorScreen.accent(time * 0.15) & 0xFFFFFF))
                .method_10852(class_2561.method_43470(gradient ? "— a gradient of two colours" : "— one colour for the whole GUI")
                        .method_10862(class_2583.field_24360.method_10982(false).method_36139(0xC9C1DC)));
        ctx.method_51439(field_22793, title, 14, 14, 0xFFFFFFFF, true);

        // The stand-in GUI, scaled to fill the area left of the options column; scales
        // above 1 are rounded down to whole numbers so the pixels stay even.
        if (dirty) updatePreview();
        if (preview != null) {
            int areaW = panelX - 24, areaH = field_22790 - 44 - 30;
            // Example: width 480 gives panelX=274 and areaW=250; height 270 gives areaH=196. s =
            // min(1.42, 1.18) = 1.18, which floors to 1, so 176×166 is drawn at x = 12+37 = 49.
            // Scales below 1 stay fractional.
            float s = Math.min((float) areaW / bw, (float) areaH / bh);
            if (s > 1) s = (float) Math.floor(s);
            int dw = Math.round(bw * s), dh = Math.round(bh * s);
            int px = 12 + (areaW - dw) / 2, py = 34 + (areaH - dh) / 2;
            Gui.texture(ctx, PREVIEW_ID, px, py, dw, dh, bw, bh, -1);
        }
        ctx.method_51433(field_22793, "Colours every inventory, chest, button and the hotbar", 12, field_22790 - 24, 0xFF8D85A3, false);

        for (Btn b : buttons) {
            boolean hov = b.contains(mouseX, mouseY);
            boolean main = b.label().startsWith("✔");
            if (main) {
                ctx.method_25296(b.x(), b.y(), b.x() + b.w(), b.y() + b.h(),
                        PackEditorScreen.accent(time * 0.15), PackEditorScreen.accent(time * 0.15 + 0.33));
            } else {
                PackEditorScreen.round(ctx, b.x(), b.y(), b.w(), b.h(), b.selected() ? 0xFF3A2C55 : (hov ? 0xFF221B2F : 0xFF17131F));
            }
            PackEditorScreen.outline(ctx, b.x(), b.y(), b.w(), b.h(), b.selected() && !main ? PackEditorScreen.accent(time * 0.2) : (hov ? 0xFFFFFFFF : 0xFF2C2539));
            ctx.method_25300(field_22793, b.label(), b.x() + b.w() / 2, b.y() + (b.h() - 8) / 2, 0xFFFFFFFF);
        }

        // The current colour(s), the saturation/brightness box, the hue slider, the swatches.
        int c = 0xFF000000 | colours[editing];
        ctx.method_25294(svX, svY - 12, svX + 10, svY - 2, c);
        PackEditorScreen.outline(ctx, svX, svY - 12, 10, 10, 0xFFFFFFFF);
        String label = (gradient ? ("Colour " + (editing + 1)) : "Colour")
                + String.format("  #%06X", colours[editing]);
        ctx.method_51433(field_22793, label, svX + 14, svY - 11, 0xFFC9C1DC, false);
        if (gradient) {
            // A strip of the gradient itself, so the two ends are visible at a glance.
            int gx = svX + 120, gw = svW - 120;
            for (int i = 0; i < gw; i++) {
                // (gw-1) makes the last pixel show colour 2 exactly; gw is svW-120 = 74.
                ctx.method_25294(gx + i, svY - 11, gx + i + 1, svY - 3,
                        0xFF000000 | GuiThemes.mix(colours[0], colours[1], (float) i / (gw - 1)));
            }
        }

        for (int i = 0; i < svW; i++) {
            // The saturation/brightness box for the current hue, full brightness at the top fading to black.
            ctx.method_25296(svX + i, svY, svX + i + 1, svY + svH, 0xFF000000 | class_3532.method_15369(hue, (float) i / (svW - 1), 1), 0xFF000000);
            // The hue bar.
            ctx.method_25294(svX + i, hueY, svX + i + 1, hueY + 6, 0xFF000000 | class_3532.method_15369((float) i / (svW - 1), 1, 1));
        }
        // The two markers — where this colour sits in the box, and the hue on the bar.
        int kx = svX + Math.round(sat * (svW - 1)), ky = svY + Math.round((1 - val) * (svH - 1));
        PackEditorScreen.outline(ctx, kx - 2, ky - 2, 5, 5, 0xFFFFFFFF);
        int hx = svX + Math.round(hue * (svW - 1));
        PackEditorScreen.round(ctx, hx - 2, hueY - 2, 5, 10, 0xFFFFFFFF);
        // The swatches, the current one outlined.
        for (int i = 0; i < PALETTE.length; i++) {
            int sx = svX + (i % 12) * 16, sy = palY + (i / 12) * 15;
            PackEditorScreen.round(ctx, sx, sy, 14, 13, PALETTE[i]);
            // Exact match only, so the outline shows just when the colour came from this swatch or
            // equals it.
            PackEditorScreen.outline(ctx, sx, sy, 14, 13, ((PALETTE[i] & 0xFFFFFF) == colours[editing]) ? 0xFFFFFFFF : 0x50FFFFFF);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
