/*
 * Edits the volume of each listed sound, or the held and blocking shield heights, as sliders from
 * 0 to 100. Each change is written to PvpPreferences at once, while a snapshot taken in the
 * constructor lets Cancel or Escape restore the old values. Apply saves and notifies the parent.
 * Rendering and clicks share 30 px rows from y 70 and a bottom bar of three buttons (shield) or
 * four (sounds).
 */
package com.ralrazo.packeditor.gui;

import com.ralrazo.packeditor.PvpPreferences;
import com.ralrazo.packeditor.compat.ApeScreen;

import net.minecraft.class_2561;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

/** Sliders from 0 to 100 for each listed sound's volume, or for the two shield heights. */
public final class PreferenceScreen extends ApeScreen {
    private final PackEditorScreen parent;
    private final boolean shield;
    /**
     * The values at opening, restored by method_25419 when the screen is left without Apply.
     */
    private final int[] original;
    /**
     * dragging is -1 when no slider is held; focused is the row the arrow keys adjust.
     */
    private int scroll, dragging = -1, focused;
    private String status = "";

    public PreferenceScreen(PackEditorScreen parent, boolean shield) {
        super(class_2561.method_43470("Sounds"));
        // shield is assigned before count() sizes the array, since the size depends on it.
        this.parent = parent; this.shield = shield; original = new int[count()];
        for (int i = 0; i < original.length; i++) original[i] = value(i);
    }
    private int count() { return shield ? 2 : PvpPreferences.Sound.values().length; }
    /**
     * In shield mode, index 0 is the held height and index 1 the blocking height.
     */
    private int value(int i) { return shield ? (i == 0 ? PvpPreferences.held() : PvpPreferences.blocking()) : PvpPreferences.level(PvpPreferences.Sound.values()[i]); }
    private void value(int i, int n) {
        // Every write is clamped, so 105 becomes 100 and -1 becomes 0.
        n = Math.max(0, Math.min(100, n));
        // heights sets both values at once, so the slider not being changed passes its current
        // value.
        if (shield) PvpPreferences.heights(i == 0 ? n : PvpPreferences.held(), i == 1 ? n : PvpPreferences.blocking());
        else PvpPreferences.level(PvpPreferences.Sound.values()[i], n);
    }
    private String label(int i) { return shield ? (i == 0 ? "Held shield height" : "Blocking shield height") : PvpPreferences.Sound.values()[i].label; }
    private int left() { return Math.max(12, (field_22789 - 430) / 2); }
    private int panelWidth() { return Math.min(430, field_22789 - 24); }
    /**
     * Height 400 gives (400 - 134) / 30 = 8 visible rows, and never fewer than 1.
     */
    private int visible() { return Math.max(1, (field_22790 - 134) / 30); }
    private void clampScroll() { scroll = Math.max(0, Math.min(scroll, Math.max(0, count() - visible()))); }

    private void drawText(class_332 ctx, String text, int x, int y, int color) { ctx.method_51433(field_22793, text, x, y, color, false); }
    /** Draws a small speaker icon with sound waves. */
    public static void speaker(class_332 ctx, int x, int y) {
        // A box for the speaker body, a cone that widens over five columns, and three bars for the
        // waves.
        int c = 0xFFE8D8FF;
        ctx.method_25294(x + 1, y + 6, x + 5, y + 11, c);
        for (int i = 0; i < 5; i++) ctx.method_25294(x + 5 + i, y + 6 - i, x + 6 + i, y + 11 + i, c);
        ctx.method_25294(x + 11, y + 5, x + 12, y + 12, 0xFFB36BFF);
        ctx.method_25294(x + 13, y + 3, x + 14, y + 14, 0xFF4FE3FF);
        ctx.method_25294(x + 14, y + 5, x + 15, y + 12, 0xFF4FE3FF);
    }

    @Override public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // Clamped on every frame because a resize changes visible().
        clampScroll(); ctx.method_25294(0, 0, field_22789, field_22790, 0xE515121F);
        int l = left(), w = panelWidth();
        drawText(ctx, shield ? "Shield position" : "Sounds", l, 14, 0xFFFFFFFF);
        drawText(ctx, shield ? "0% hides the shield; 50% is preset height." : "Listed sounds override category sliders.", l, 32, 0xFFCAC0DB);
        drawText(ctx, shield ? "Lower the percentage to move the shield down." : "0% is off. Master volume still applies.", l, 46, 0xFFAFA6BF);
        for (int row = 0; row < visible() && row + scroll < count(); row++) {
            int i = row + scroll, y = 70 + row * 30, n = value(i);
            drawText(ctx, label(i), l, y, focused == i ? 0xFFFFFFFF : 0xFFD3CADF);
            int x = l + w - 54; drawText(ctx, n == 0 ? "Off" : n + "%", x, y, 0xFFBE9AFF);
            // In sound mode the track stops 48 px short of the panel edge to leave room for the
            // mute button: w = 430 gives a 382 px track, and n = 50 puts the knob at l + 191.
            int right = l + w - (shield ? 0 : 48), knob = l + Math.round(n / 100f * (right - l));
            ctx.method_25294(l, y + 17, right, y + 20, 0xFF443B54); ctx.method_25294(l, y + 17, knob, y + 20, 0xFFB36BFF);
            ctx.method_25294(knob - 2, y + 14, knob + 3, y + 23, 0xFFFFFFFF);
            // The button reads "On" while the value is 0, since clicking it then restores 100.
            if (!shield) { ctx.method_25294(l + w - 38, y + 11, l + w, y + 25, 0xFF3A314A); drawText(ctx, n == 0 ? "On" : "Mute", l + w - 32, y + 14, 0xFFB6D9F0); }
        }
        if (count() > visible()) drawText(ctx, "Scroll for more sounds. Arrow keys adjust the selected slider.", l, field_22790 - 60, 0xFFAFA6BF);
        if (!status.isEmpty()) drawText(ctx, status, l, field_22790 - 72, 0xFFFFB767);
        String[] labels = shield ? new String[]{"Cancel", "Reset", "Apply"} : new String[]{"Cancel", "Reset", "Mute all", "Apply"};
        // Four buttons with 8 px gaps in w = 430 gives bw = (430 - 24) / 4 = 101.
        int bw = (w - 8 * (labels.length - 1)) / labels.length;
        for (int i = 0; i < labels.length; i++) { int x = l + i * (bw + 8), y = field_22790 - 34;
            ctx.method_25294(x, y, x + bw, y + 22, i == labels.length - 1 ? 0xFF7346B3 : 0xFF3A314A);
            drawText(ctx, labels[i], x + 8, y + 7, 0xFFFFFFFF); }
    }

    /**
     * Reverses the knob formula: x = l + 191 on a 382 px track gives 50; positions beyond the
     * track are clamped by the setter.
     */
    private void slide(double x) { if (dragging >= 0) value(dragging, (int) Math.round((x - left()) * 100d / (panelWidth() - (shield ? 0 : 48)))); }
    @Override protected boolean onClick(Ptr p, boolean doubled) {
        if (p.button() != 0) return super.onClick(p, doubled);
        int l = left(), w = panelWidth();
        if (p.y() >= field_22790 - 34 && p.y() < field_22790 - 12 && p.x() >= l && p.x() < l + w) {
            // buttonsWidth / buttons + 8 is one button plus its gap, which matches the drawn layout.
            int buttons = shield ? 3 : 4, buttonsWidth = (w - 8 * (buttons - 1)), button = (int) (p.x() - l) / (buttonsWidth / buttons + 8);
            // Button 0 cancels and the last one applies; of the buttons between, button 1 resets
            // every value (50 for shields, 100 for sounds) and button 2 mutes all sounds.
            if (button == 0) method_25419();
            else if (button == buttons - 1) { try { PvpPreferences.save(); parent.preferencesApplied(shield); field_22787.method_1507(parent); }
                catch (Exception e) { status = "Could not save: " + e.getMessage(); } }
            else { for (int i = 0; i < count(); i++) value(i, button == 2 ? 0 : (shield ? 50 : 100)); }
            return true;
        }
        // The cast truncates toward zero, so the y >= 70 test below is what rejects clicks just
        // above the first row.
        int row = (int) (p.y() - 70.0) / 30;
        if (p.y() >= 70.0 && row < visible() && row + scroll < count() && p.x() >= l && p.x() < l + w) {
            focused = row + scroll;
            // Clicks in the last 38 px toggle the sound between 0 and 100; the track ends 48 px
            // from the edge, so the two areas never overlap.
            if (!shield && p.x() >= l + w - 38) value(focused, value(focused) == 0 ? 100 : 0);
            else { dragging = focused; slide(p.x()); }
            return true;
        }
        return super.onClick(p, doubled);
    }
    /**
     * Dragging only moves a slider after a press on its track set dragging.
     */
    @Override protected boolean onDrag(Ptr p, double dx, double dy) { if (dragging >= 0) { slide(p.x()); return true; } return super.onDrag(p, dx, dy); }
    @Override protected boolean onRelease(Ptr p) { dragging = -1; return true; }
    /**
     * Keeps focused inside the visible rows, so the arrow keys always act on a shown slider.
     */
    @Override public boolean method_25401(double mx, double my, double horizontal, double vertical) { scroll -= (int) Math.signum(vertical); clampScroll(); focused = Math.max(scroll, Math.min(focused, scroll + visible() - 1)); return true; }
    @Override protected boolean onKey(Key key) {
        if (key.isEscape()) { method_25419(); return true; }
        // Each press of the right or left arrow moves the focused slider by 1.
        if (key.key() != GLFW.GLFW_KEY_LEFT && key.key() != GLFW.GLFW_KEY_RIGHT) return super.onKey(key);
        // The setter clamps, so Left at 0 or Right at 100 changes nothing.
        value(focused, value(focused) + (key.key() == GLFW.GLFW_KEY_RIGHT ? 1 : -1)); return true;
    }

    /**
     * Values were written live, so leaving without Apply must write back the snapshot.
     */
    @Override public void method_25419() { for (int i = 0; i < original.length; i++) value(i, original[i]); field_22787.method_1507(parent); }
}
