/*
 * Lets the player pick an item from a searchable grid. The search box filters
 * ItemTextures.everything() by search name, by id with underscores read as spaces, or by raw id,
 * and the matches fill a grid of SLOT-sized cells scrolled by whole rows. method_25426 sizes the
 * grid before filtering, because filter clamps scroll against cols and rows. A left click on a
 * cell passes its entry to onPick without leaving this screen; the Cancel strip and method_25419
 * return to the parent.
 */
package com.ralrazo.packeditor.gui;

import com.ralrazo.packeditor.ItemTextures;
import com.ralrazo.packeditor.compat.ApeScreen;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

/**
 * Picks any item or block to animate. A search box and a grid of renders — searching
 * matches the item's name (so "golden apple" finds it) as well as its id.
 */
public class ItemPickScreen extends ApeScreen {
    /**
     * Cell pitch in pixels. Cells are drawn SLOT - 2 wide, leaving a 2-pixel gap, and the item
     * render sits 2 pixels inside each cell.
     */
    private static final int SLOT = 22;
    private final class_437 parent;
    private final Consumer<ItemTextures.Entry> onPick;
    private class_342 search;
    private String query = "";
    private List<ItemTextures.Entry> list = List.of();
    /**
     * gx, gy is the grid's top-left corner, cols and rows the visible grid size, and scroll the
     * index of the first visible row.
     */
    private int gx, gy, cols, rows, scroll;

    public ItemPickScreen(class_437 parent, Consumer<ItemTextures.Entry> onPick) {
        super(class_2561.method_43470("Pick an item"));
        this.parent = parent;
        this.onPick = onPick;
    }

    private void filter() {
        // Lower-cased with Locale.ROOT so matching does not depend on the system locale; a blank
        // query keeps every entry.
        String q = query.trim().toLowerCase(Locale.ROOT);
        list = ItemTextures.everything().stream()
                .filter(e -> q.isEmpty()
                        || ItemTextures.searchName(e).contains(q)
                        || e.id().replace('_', ' ').contains(q)
                        || e.id().contains(q))
                .toList();
        // Row count rounded up: 25 matches in 12 columns gives (25 + 11) / 12 = 3 rows. The max
        // guards the division when cols is still 0.
        int total = (list.size() + cols - 1) / Math.max(1, cols);
        // Keeps the last row at the grid's bottom edge; when every match fits, total - rows is
        // negative and scroll becomes 0.
        scroll = Math.max(0, Math.min(scroll, total - rows));
    }

    @Override
    protected void method_25426() {
        // Grid width is capped at 272 and keeps at least 20 pixels of margin on each side of
        // narrow screens.
        int w = Math.min(field_22789 - 40, 272);
        gx = (field_22789 - w) / 2;
        search = new class_342(field_22793, gx + 1, 41, w - 2, 14, class_2561.method_43470("Search"));
        search.method_1880(40);
        search.method_1852(query);
        search.method_47404(class_2561.method_43470("Search any item or block... (e.g. golden apple)")
                .method_27692(class_124.field_1063));
        // Every edit jumps back to the top before refiltering, so a shorter list never opens
        // scrolled past its end.
        search.method_1863(s -> {
            query = s;
            scroll = 0;
            filter();
        });
        method_25429(search);
        // Focused at once so typing goes straight into the search.
        method_25395(search);

        gy = 62;
        // At full width (272 - 6) / 22 gives 12 columns.
        cols = Math.max(1, (w - 6) / SLOT);
        rows = Math.max(1, (field_22790 - 40 - gy) / SLOT);
        // Runs after cols and rows are set, so a resize re-applies the kept query and re-clamps
        // scroll.
        filter();
    }

    /**
     * Maps a point to its cell by integer division: with mx = gx + 50, the column is 50 / 22 = 2.
     * It returns null outside the grid or past the list's end.
     */
    private ItemTextures.Entry at(double mx, double my) {
        if (mx < gx || my < gy) return null;
        int c = (int) ((mx - gx) / SLOT), r = (int) ((my - gy) / SLOT);
        if (c >= cols || r >= rows) return null;
        int i = (scroll + r) * cols + c;
        return i < list.size() ? list.get(i) : null;
    }

    @Override
    protected boolean onClick(ApeScreen.Ptr click, boolean doubled) {
        if (click.button() == 0) {
            ItemTextures.Entry e = at(click.x(), click.y());
            if (e != null) {
                onPick.accept(e);
                return true;
            }
            // The same box the Cancel button is drawn in: 90 wide, centred, 18 tall, starting 30
            // pixels above the bottom.
            if (click.y() >= field_22790 - 30 && click.y() < field_22790 - 12
                    && Math.abs(click.x() - field_22789 / 2.0) < 45) {
                method_25419();
                return true;
            }
        }
        return super.onClick(click, doubled);
    }

    @Override
    public boolean method_25401(double mx, double my, double h, double v) {
        int total = (list.size() + cols - 1) / cols;
        // Each wheel notch moves two rows whatever its size. Scrolling up gives a positive v,
        // which lowers scroll.
        scroll = Math.max(0, Math.min(scroll - (int) Math.signum(v) * 2, total - rows));
        return true;
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        super.method_25394(ctx, mx, my, delta);
        double time = class_156.method_658() / 1000.0;
        PackEditorScreen.round(ctx, 6, 6, field_22789 - 12, field_22790 - 12, 0x70101018);
        PackEditorScreen.outline(ctx, 6, 6, field_22789 - 12, field_22790 - 12, 0x40FFFFFF);
        class_2561 title = class_2561.method_43470("✦ New animation ")
                .method_10862(class_2583.field_24360.method_10982(true).method_36139(PackEditorScreen.accent(time * 0.15) & 0xFFFFFF))
                .method_10852(class_2561.method_43470("— pick the item to animate")
                        .method_10862(class_2583.field_24360.method_10982(false).method_36139(0xC9C1DC)));
        ctx.method_27534(field_22793, title, field_22789 / 2, 18, 0xFFFFFFFF);

        PackEditorScreen.round(ctx, gx, 40, search.method_25368() + 2, 16, 0x50000000);
        PackEditorScreen.outline(ctx, gx, 40, search.method_25368() + 2, 16, PackEditorScreen.accent(time * 0.2));
        search.method_25394(ctx, mx, my, delta);

        ItemTextures.Entry hov = at(mx, my);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int i = (scroll + r) * cols + c;
                // Once one index is past the end, every later one is too, so the grid just stops
                // filling.
                if (i >= list.size()) break;
                ItemTextures.Entry e = list.get(i);
                int sx = gx + c * SLOT, sy = gy + r * SLOT;
                PackEditorScreen.round(ctx, sx, sy, SLOT - 2, SLOT - 2,
                        e == hov ? 0xFF221B2F : 0xFF17131F);
                PackEditorScreen.outline(ctx, sx, sy, SLOT - 2, SLOT - 2,
                        e == hov ? 0xFFFFFFFF : 0xFF2C2539);
                ctx.method_51427(new class_1799(e.item()), sx + 2, sy + 2);
            }
        }

        boolean back = my >= field_22790 - 30 && my < field_22790 - 12 && Math.abs(mx - field_22789 / 2.0) < 45;
        PackEditorScreen.round(ctx, field_22789 / 2 - 45, field_22790 - 30, 90, 18, back ? 0xFF221B2F : 0xFF17131F);
        PackEditorScreen.outline(ctx, field_22789 / 2 - 45, field_22790 - 30, 90, 18, back ? 0xFFFFFFFF : 0xFF2C2539);
        ctx.method_25300(field_22793, "Cancel", field_22789 / 2, field_22790 - 25, 0xFFFFFFFF);

        // Drawn last so the tooltip sits above the grid and the Cancel button.
        if (hov != null) ctx.method_51438(field_22793, new class_1799(hov.item()).method_7964(), mx, my);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
