/*
 * Draws a picker of title songs as a grid of cards on a centred panel and changes the selection
 * when a card is clicked. All geometry comes from the layout helpers, which derive panel size,
 * column count, card size and card origins from the current screen size, so drawing and the click
 * hit test use the same rectangles. TitleSongs supplies the song list and the selected id. A click
 * calls TitleSongs.select, and any exception from it becomes amber status text in the footer. The
 * back pill, Escape and method_25419 all return to the parent screen.
 */
package com.ralrazo.packeditor.gui;

import com.ralrazo.packeditor.GuiThemes;
import com.ralrazo.packeditor.TitleBackground;
import com.ralrazo.packeditor.TitleSongs;
import com.ralrazo.packeditor.compat.ApeScreen;
import com.ralrazo.packeditor.compat.Gui;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * The title-music picker: one card per song, click to select.
 * The panel has an offset shadow, the logo at 1.65x with the
 * "Title music" kicker and a speaker badge; the selected card wears
 * its accent as rail, ring and a live four-bar visualiser.
 */
public final class TitleSongsScreen extends ApeScreen {
    /**
     * The screen that method_25419 reopens; it is held only to return to it.
     */
    private final class_437 parent;
    /**
     * Empty means no error. onClick sets it when saving fails and clears it on the next successful
     * select; while it is empty the footer shows the autosave hint.
     */
    private String status = "";

    public TitleSongsScreen(class_437 parent) {
        super(class_2561.method_43470("Title songs"));
        this.parent = parent;
    }

    /** One accent per track, indexed by its position. */
    private static final int[] COLOURS = {
        0xFFB36BFF, 0xFF4FE3FF, 0xFFFF6BD5, 0xFFAD95FF
    };

    /**
     * The panel is at most 430 wide and keeps a 12-pixel margin on each side: on a 300-wide screen
     * it is min(430, 276) = 276.
     */
    private int panelWidth() {
        return Math.min(430, this.field_22789 - 24);
    }

    private int panelHeight() {
        return Math.min(310, this.field_22790 - 24);
    }

    private int left() {
        return (this.field_22789 - this.panelWidth()) / 2;
    }

    private int top() {
        return (this.field_22790 - this.panelHeight()) / 2;
    }

    /**
     * Two columns need a panel at least 290 wide, so the 276 example above drops to one column.
     */
    private int columns() {
        return this.panelWidth() >= 290 ? 2 : 1;
    }

    /**
     * Takes off 12 of padding on each side and an 8 gap between columns: at width 430 with two
     * columns, (430 - 24 - 8) / 2 = 199.
     */
    private int cardWidth() {
        return (this.panelWidth() - 24 - 8 * (this.columns() - 1))
            / this.columns();
    }

    /**
     * The row count is ceil(4 / columns). The height left after 92 reserved around the grid and 8
     * per gap is split between the rows, with a floor of 22: a panel height of 276 with two rows
     * gives (276 - 92 - 8) / 2 = 88.
     */
    private int rowHeight() {
        int rows = (4 + this.columns() - 1)
            / this.columns();
        return Math.max(22, (this.panelHeight() - 92 - 8 * (rows - 1))
            / rows);
    }

    /**
     * Cards fill rows left to right. Index 3 with two columns sits in column 1, so with 199-wide
     * cards x = left + 12 + 207.
     */
    private int cardX(int i) {
        return this.left() + 12 + i % this.columns() * (this.cardWidth() + 8);
    }

    /**
     * The row is i / columns. Index 3 with two columns and 88-high rows lands at top + 55 + 96.
     */
    private int cardY(int i) {
        return this.top() + 55 + i / this.columns() * (this.rowHeight() + 8);
    }

    private void text(class_332 ctx, String value, int x, int y, int color) {
        ctx.method_51433(this.field_22793, value, x, y, color, false);
    }

    private void round(class_332 ctx, int x, int y, int w, int h, int colour) {
        PackEditorScreen.round(ctx, x, y, w, h, colour);
    }

    private void outline(class_332 ctx, int x, int y, int w, int h,
            int colour) {
        PackEditorScreen.outline(ctx, x, y, w, h, colour);
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // The backdrop is drawn first, then darkened by a translucent full-screen fill before the
        // panel goes on top.
        TitleBackground.renderBackdrop(ctx,
            this.field_22789, this.field_22790);
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0x3507040F);
        int l = this.left(), t = this.top();
        int w = this.panelWidth(), h = this.panelHeight();
        // Time in seconds, used only to animate the visualiser bars.
        double time = System.nanoTime() / 1e9;

        // The panel: an offset shadow under the body, its outline and a
        // gradient line along the top edge.
        round(ctx, l + 2, t + 3, w, h, 0x50000000);
        round(ctx, l, t, w, h, 0x90101018);
        outline(ctx, l, t, w, h, 0x60FFFFFF);
        // Two-pixel segments run from 14 to w - 14. Each is coloured by mixing the two accents at
        // x / w with alpha 0xA0, which gives a left-to-right gradient.
        for (int x = 14; x < w - 14; x += 2) {
            ctx.method_25294(l + x, t + 2, l + x + 2, t + 3,
                0xA0000000 | GuiThemes.mix(0xB36BFF, 0x4FE3FF,
                    x / (float) w));
        }

        // Logo + kicker, then the speaker badge.
        Gui.push(ctx);
        // Translate comes before scale, so the logo's origin lands at l + 13, t + 11 in screen
        // units while the glyphs grow 1.65 times. The pop restores the matrix before the kicker is
        // drawn.
        Gui.translate(ctx, l + 13, t + 11);
        Gui.scale(ctx, 1.65f, 1.65f);
        text(ctx, "Ralrazo", 0, 0, 0xFFFFFFFF);
        Gui.pop(ctx);
        text(ctx, "Title music", l + 14, t + 31, 0xFFCBC1DD);

        round(ctx, l + w - 40, t + 11, 27, 27, 0x304FE3FF);
        outline(ctx, l + w - 40, t + 11, 27, 27, 0x654FE3FF);
        PreferenceScreen.speaker(ctx, l + w - 34, t + 16);

        // Each card's rectangle comes from the same helpers onClick uses, and the hover test uses
        // the same half-open ranges, so the highlighted card is the one a click would select.
        for (int i = 0; i < TitleSongs.songs().size(); i++) {
            TitleSongs.Song song = TitleSongs.songs().get(i);
            int x = cardX(i), y = cardY(i), cw = cardWidth(),
                ch = rowHeight();
            int colour = COLOURS[i];
            // Selection is found by comparing the song's id with TitleSongs.selected(), so a
            // selected id that matches no song highlights no card.
            boolean selected = song.id().equals(TitleSongs.selected());
            boolean hovered = mx >= x && mx < x + cw && my >= y
                && my < y + ch;
            // Selected = full accent: tinted fill, accent ring, rail.
            round(ctx, x, y, cw, ch, selected ? 0x408B50C8
                : hovered ? 0x50FFFFFF : 0x30FFFFFF);
            outline(ctx, x, y, cw, ch, selected ? colour
                : hovered ? 0x90FFFFFF : 0x40FFFFFF);
            if (selected) {
                // A two-pixel rail just inside the left edge, inset 7 from the top and bottom.
                ctx.method_25294(x + 1, y + 7, x + 3, y + ch - 7, colour);
            }
            // The speaker medallion from preferences, centred
            // vertically in the card.
            int iconY = y + (ch - 25) / 2;
            // The 25-high icon box is centred by (ch - 25) / 2; with ch = 88 it starts 31 below
            // the card top.
            round(ctx, x + 9, iconY, 25, 25, 0x35000000);
            PreferenceScreen.speaker(ctx, x + 14, iconY + 4);

            // "Title - Artist" splits at the last separator.
            String title = song.title();
            String artist = "";
            // Using lastIndexOf means "A - B - C" gives the title "A - B" and the artist "C". With
            // no separator the artist stays empty.
            int separator = title.lastIndexOf(" - ");
            if (separator >= 0) {
                artist = title.substring(separator + 3);
                title = title.substring(0, separator);
            }
            // Text starts at x + 41, past the icon, and 8 is kept clear on the right; method_27523
            // trims both lines to this width.
            int labelWidth = cw - 49;
            text(ctx, this.field_22793.method_27523(title, labelWidth),
                x + 41, y + ch / 2 - 10, selected ? 0xFFFFFFFF : 0xFFE6E3EF);
            text(ctx, this.field_22793.method_27523(artist, labelWidth),
                x + 41, y + ch / 2 + 3, 0xFFB4B0C4);

            // Right: a check when selected, else the track number;
            // while selected, the live four-bar visualiser in
            // alternating blue and purple.
            text(ctx, selected ? "\u2713" : "0" + (i + 1),
                x + cw - 18, y + 5,
                selected ? colour : 0x90B4B0C4);
            // Each bar's height is 3 + (int)(4 * (0.5 + 0.5 sin)), so 3 to 7 pixels. The phase
            // moves 1.3 radians per bar and the wave runs at 4 radians per second. Bars are 2 wide
            // on a 3-pixel pitch and sit 7 above the card's lower edge.
            if (selected) {
                for (int bar = 0; bar < 4; bar++) {
                    int bh = 3 + (int) (4.0
                        * (0.5 + 0.5 * Math.sin(time * 4.0 + bar * 1.3)));
                    ctx.method_25294(x + cw - 22 + bar * 3, y + ch - 7 - bh,
                        x + cw - 20 + bar * 3, y + ch - 7,
                        bar % 2 == 0 ? 0xFF4FE3FF : 0xFFB36BFF);
                }
            }
        }

        // The footer: back pill on the left, then the status or the
        // save hint beside it.
        int by = t + h - 27;
        // This is the same rectangle as the back test in onClick: 70 by 18 at l + 12, 27 above the
        // panel bottom.
        boolean back = mx >= l + 12 && mx < l + 82 && my >= by
            && my < by + 18;
        round(ctx, l + 12, by, 70, 18, back ? 0x60B36BFF : 0x30FFFFFF);
        outline(ctx, l + 12, by, 70, 18, back ? 0xFFB36BFF : 0x60FFFFFF);
        text(ctx, "\u2039 Back", l + 25, by + 5, 0xFFE6E3EF);
        // A status replaces the hint and turns amber. The text is trimmed to w - 108 so it stays
        // inside the panel.
        String hint = this.status.isEmpty() ? "Saves automatically"
            : this.status;
        text(ctx, this.field_22793.method_27523(hint, w - 108), l + 94, by + 5,
            this.status.isEmpty() ? 0xFFAFA6BF : 0xFFFFC475);

    }

    @Override
    protected boolean onClick(Ptr p, boolean doubled) {
        // Only button 0 is handled here; other buttons go straight to the superclass.
        if (p.button() != 0) {
            return super.onClick(p, doubled);
        }
        // The back pill is checked before the cards, and the first card that contains the point
        // wins.
        int by = this.top() + this.panelHeight() - 27;
        if (p.x() >= this.left() + 12 && p.x() < this.left() + 82
            && p.y() >= by && p.y() < by + 18) {
            this.method_25419();
            return true;
        }
        for (int i = 0; i < TitleSongs.songs().size(); i++) {
            if (p.x() >= cardX(i) && p.x() < cardX(i) + cardWidth()
                && p.y() >= cardY(i) && p.y() < cardY(i) + rowHeight()) {
                // select may throw. In that case the message is kept in status and the click is
                // still consumed.
                try {
                    TitleSongs.select(TitleSongs.songs().get(i).id());
                    this.status = "";
                } catch (Exception e) {
                    this.status = "Could not save selection";
                }
                return true;
            }
        }
        // Clicks outside every target fall through to the superclass.
        return super.onClick(p, doubled);
    }

    @Override
    protected boolean onKey(Key key) {
        // Escape returns to the parent and does not reach the superclass handler.
        if (key.isEscape()) {
            this.method_25419();
            return true;
        }
        return super.onKey(key);
    }

    @Override
    public void method_25419() {
        // Hands the stored parent to method_1507 on field_22787.
        this.field_22787.method_1507(this.parent);
    }
}
