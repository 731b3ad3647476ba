/*
 * Editor screen that keeps a working copy of the pack setup: picks per category, toggles, shield
 * and disabled-shield colours, crosshair size and cobweb opacity. The copy is loaded from
 * PackEditorConfig and changes only in memory until Apply saves it and starts an asynchronous pack
 * build. Each layout pass clears and rebuilds plain button and row records, and the screen draws
 * and hit-tests these itself; only the config name field is a real widget. A click runs the stored
 * action and then reruns the layout, so labels and highlights follow the new state. Sub-screens
 * report back through the package-private callbacks, which mark the setup dirty. Look previews are
 * cached per category and variant, and the cache is dropped when the variant registry's generation
 * or the chosen sky changes.
 */
package com.ralrazo.packeditor.gui;

import com.ralrazo.packeditor.Animations;
import com.ralrazo.packeditor.Badges;
import com.ralrazo.packeditor.BlockDrawings;
import com.ralrazo.packeditor.Category;
import com.ralrazo.packeditor.Cosmetics;
import com.ralrazo.packeditor.Drawings;
import com.ralrazo.packeditor.Effects;
import com.ralrazo.packeditor.ExternalPack;
import com.ralrazo.packeditor.Group;
import com.ralrazo.packeditor.GuiThemes;
import com.ralrazo.packeditor.ImportedAssets;
import com.ralrazo.packeditor.ItemTextures;
import com.ralrazo.packeditor.PackBuilder;
import com.ralrazo.packeditor.PackEditorClient;
import com.ralrazo.packeditor.PackEditorConfig;
import com.ralrazo.packeditor.Profiles;
import com.ralrazo.packeditor.PvpPreferences;
import com.ralrazo.packeditor.SharedLooks;
import com.ralrazo.packeditor.SkyTint;
import com.ralrazo.packeditor.Stats;
import com.ralrazo.packeditor.Toggle;
import com.ralrazo.packeditor.UserPacks;
import com.ralrazo.packeditor.Variant;
import com.ralrazo.packeditor.VariantRegistry;
import com.ralrazo.packeditor.compat.ApeScreen;
import com.ralrazo.packeditor.compat.Gui;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntConsumer;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_1011;
import net.minecraft.class_156;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

/**
 * The editor: section tabs, group tiles and category tabs over a list of looks to pick, with the
 * category's settings beside it and Apply to save the setup and build the pack. Panels (configs,
 * packs, blocks, items, animations, effects, cosmetics) replace the list for their groups.
 */
public class PackEditorScreen extends ApeScreen {
    /**
     * Width of the right-hand settings column; the list width and the footer alignment are derived
     * from it.
     */
    private static final int SIDE = 150;
    /**
     * RGB colours without alpha, cycled in order by next(int, boolean); after the last entry comes
     * off (-1) where that is allowed.
     */
    private static final int[] PALETTE = {0xFFFFFF, 0xFF3B3B, 0xFF8A1F, 0xFFD93B, 0x7DFF3B, 0x00E9FF,
            0x3BA7FF, 0x9D7BFF, 0xD93BFF, 0xFF6BD5, 0x1A1A1A};
    /**
     * The three RGB stops that accent() blends between.
     */
    private static final int[] ACCENTS = {0xB36BFF, 0x4FE3FF, 0xFF6BD5};

    /** icon: an item, a stack, a pixel array {w, h, argb...}, an RGB swatch or a totem scale. */
    private record Btn(int x, int y, int w, int h, String label, Runnable action, boolean selected, Object icon) {
        /**
         * Half-open bounds, so the point x + w falls outside and two abutting rectangles never
         * both match.
         */
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }
    /**
     * on highlights the row; click and remove may be null, and a non-null remove shows a × that
     * needs two clicks.
     */
    private record Row(String label, String note, Object icon, boolean on, Runnable click, Runnable remove) {}

    /**
     * Screen restored by method_25419, which closes without saving.
     */
    private final class_437 parent;
    /** The working setup; only Apply saves it. */
    private final Map<Category, String> sel = new EnumMap<>(Category.class);
    /**
     * Missing toggles read as false through on().
     */
    private final Map<Toggle, Boolean> toggles = new EnumMap<>(Toggle.class);
    /**
     * Shield colours may be -1 for off, crosshair runs 0..4 with 0 meaning vanilla, and cobweb is
     * a percentage changed in steps of 10.
     */
    private int shield = PackEditorConfig.shieldColor(), crosshair = PackEditorConfig.crosshairSize(),
            disabledShield = PackEditorConfig.disabledShieldColor(), cobweb = PackEditorConfig.cobwebOpacity();
    /**
     * section, group and category pick what is shown; openGroup keeps category inside
     * categories(group) for non-panel groups.
     */
    private Section section = Section.PVP;
    private Group group = Group.END_CRYSTALS;
    private Category category = Category.END_CRYSTAL;
    /**
     * diamond picks which material's categories a group lists, dirty means unapplied changes, and
     * busy is set while a build runs.
     */
    private boolean diamond, dirty, busy;
    /**
     * status overrides the footer hint; armed is the label of the row whose × was clicked once;
     * name keeps the typed config name across layout passes; sky is the last seen
     * PvpPreferences.sky value.
     */
    private String status = "", armed, name = "", sky = PvpPreferences.sky();
    /**
     * Cleared and refilled on every layout pass, in click-priority order.
     */
    private final List<Btn> buttons = new ArrayList<>();
    private final List<Row> rows = new ArrayList<>();
    /**
     * Keyed "categoryId/variantId". A null result is cached too, so a look without an image is not
     * loaded again each pass.
     */
    private final Map<String, int[]> previews = new HashMap<>();
    /**
     * generation starts at -1 so the first layout pass takes the registry's generation. top is the
     * list's top edge, and opt* are the cursor of the option grid filled by opt() and num().
     */
    private int generation = -1, statusRoom, scroll, top, listX, listW, optX, optY, optW, optCols, optN;
    /**
     * Non-null only while the Configs panel is shown; onKey relies on that.
     */
    private class_342 nameField;

    /**
     * Copies the saved picks and toggles so edits stay local until Apply.
     */
    public PackEditorScreen(class_437 parent) {
        super(class_2561.method_43470("Pack Editor"));
        this.parent = parent;
        sel.putAll(PackEditorConfig.all());
        toggles.putAll(PackEditorConfig.toggles());
    }

    /** A filled box with its corner pixels cut. */
    static void round(class_332 ctx, int x, int y, int w, int h, int argb) {
        ctx.method_25294(x + 1, y, x + w - 1, y + h, argb);
        ctx.method_25294(x, y + 1, x + 1, y + h - 1, argb);
        ctx.method_25294(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    /**
     * Four 1-px edges, each shortened by a pixel at both ends to match the cut corners of round().
     */
    static void outline(class_332 ctx, int x, int y, int w, int h, int argb) {
        ctx.method_25294(x + 1, y, x + w - 1, y + 1, argb);
        ctx.method_25294(x + 1, y + h - 1, x + w - 1, y + h, argb);
        ctx.method_25294(x, y + 1, x + 1, y + h - 1, argb);
        ctx.method_25294(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    /** An opaque colour on a purple, cyan, pink cycle of period 1. */
    static int accent(double phase) {
        // Only the fractional part counts, so negative phases work too; for example phase 1.5
        // gives 0.5 * 3 = 1.5, so stop 1 (cyan) is mixed halfway toward stop 2 (pink).
        double t = (phase - Math.floor(phase)) * ACCENTS.length;
        int i = (int) t % ACCENTS.length;
        // The alpha byte is forced to fully opaque.
        return 0xFF000000 | GuiThemes.mix(ACCENTS[i], ACCENTS[(i + 1) % ACCENTS.length], (float) (t - (int) t));
    }

    // ------------------------------------------------------------------ call-backs from sub-screens

    void onGuiColour(String id) { sel.put(Category.GUI, id); changed("GUI colour set"); }
    /**
     * The callbacks only record the change; the work was done by the sub-screen, and the pack is
     * rebuilt on Apply.
     */
    void onAnimated(ItemTextures.Entry item, boolean animated) { changed(animated ? "Animation saved" : "Animation removed"); }
    void onBlockChanged(ItemTextures.Entry block) { changed("Block look changed"); }
    void importedAsset(ItemTextures.Entry item, ExternalPack pack) { changed("Imported " + item.id() + " from " + pack.displayName); }
    /**
     * Invalidating makes the next layout pass fetch fresh variants, and the generation change
     * clears the preview cache.
     */
    void refreshImportedPacks() { VariantRegistry.invalidate(); changed("Packs updated"); }
    void preferencesApplied(boolean shield) { changed(shield ? "Shield height saved" : "Sound levels saved"); }

    /** A category drawing was saved (name) or deleted (null). */
    void onDrawn(Category c, String name) {
        // Read before the map changes so a deleted drawing can be compared with the current pick.
        String cur = pick(c);
        // Drawn looks are stored with the six-character "drawn:" prefix, which substring(6)
        // strips.
        if (name != null) sel.put(c, "drawn:" + name);
        else if (cur.startsWith("drawn:") && !Drawings.list(c).contains(cur.substring(6))) sel.remove(c);
        // Added or removed drawings change the variant lists.
        VariantRegistry.invalidate();
        changed(name == null ? "Drawing deleted" : "Drawing '" + name + "' picked");
    }
    void onItemDrawn(ItemTextures.Entry item) { changed("Drawing of " + item.id() + " saved"); }

    /**
     * The status hint stays until another message replaces it.
     */
    private void changed(String what) { dirty = true; status = what + " — press Apply"; }

    // ------------------------------------------------------------------ layout

    @Override
    protected void method_25426() {
        // Every pass starts from empty lists, so nothing from the previous layout survives except
        // fields.
        buttons.clear();
        rows.clear();
        // Reset here so that only the Configs panel creates the field again.
        nameField = null;
        // A sky chosen elsewhere makes the cached sky previews stale, and the pack needs
        // rebuilding, so the setup is marked dirty.
        if (!sky.equals(PvpPreferences.sky())) { sky = PvpPreferences.sky(); previews.clear(); dirty = true; }
        Map<Category, List<Variant>> variants = VariantRegistry.get();
        // Any registry change since the last pass drops every cached preview.
        if (generation != VariantRegistry.generation()) { generation = VariantRegistry.generation(); previews.clear(); }

        // The big sections are tabs, with icons when they fit; the small ones sit top right.
        int natural = 0, small = 0;
        // Measures all big tabs with room for an icon (label + 28) and all small tabs (label +
        // 12), each including the 2-px gap.
        for (Section s : Section.values())
            if (s.big) natural += field_22793.method_1727(s.label) + 28; else small += field_22793.method_1727(s.label) + 12;
        // Icons are shown only when every big tab fits with them inside the 12-px margins.
        boolean icons = natural <= field_22789 - 24;
        // Small tabs are right-aligned: they start at the width minus 10 minus their total.
        int x = 12, sx = field_22789 - 10 - small;
        for (Section s : Section.values()) {
            // Example: a 40-px big label is 66 wide with icons, and x advances by 68, which
            // matches the 28 counted in natural.
            int w = field_22793.method_1727(s.label) + (!s.big ? 10 : icons ? 26 : 12);
            if (s.big) buttons.add(new Btn(x, 26, w, 18, s.label, () -> openSection(s), s == section, icons ? s.icon() : null));
            else buttons.add(new Btn(sx, 7, w, 14, s.label, () -> openSection(s), s == section, null));
            if (s.big) x += w + 2; else sx += w + 2;
        }
        int y = 48;
        // Group tiles appear only when the section has more than one group; they are 20-px squares
        // on a 22-px pitch.
        if (section.groups.size() > 1) {
            for (int i = 0; i < section.groups.size(); i++) {
                Group g = section.groups.get(i);
                buttons.add(new Btn(12 + i * 22, y, 20, 20, "", () -> openGroup(g), g == group, g.icon()));
            }
            y += 24;
        }
        // Panel groups have no category tabs.
        List<Category> cats = group.isPanel() ? List.of() : categories(group);
        // Tabs appear when there is a choice of category or a material switch.
        if (cats.size() > 1 || group.hasMaterials()) {
            x = 12;
            for (Category c : cats) {
                int w = field_22793.method_1727(c.displayName) + 12;
                buttons.add(new Btn(x, y, w, 16, c.displayName, () -> { category = c; scroll = 0; }, c == category, null));
                x += w + 2;
            }
            // The material button is right-aligned, 80 px wide.
            if (group.hasMaterials()) buttons.add(new Btn(field_22789 - 12 - 80, y, 80, 16, diamond ? "Diamond" : "Netherite",
                    () -> { diamond = !diamond; category = category.counterpart(); }, false, null));
            y += 20;
        }
        // The list and the option column both start here.
        top = y + 2;
        int sideX = field_22789 - 12 - SIDE;
        listX = 12;
        // Effects use the full width for their grid, so a list width of 0 hides the list and makes
        // rowAt ignore clicks there.
        listW = group.isEffects() ? 0 : sideX - 18;
        // Default option column in the side panel; effects replace it with a grid.
        place(sideX, SIDE, 1);

        if (group.isEffects()) {
            // One column per 160 px, at least one. Example: width 500 gives 476 / 160 = 2 columns
            // of (476 - 4) / 2 = 236 px.
            int cols = Math.max(1, (field_22789 - 24) / 160);
            place(12, (field_22789 - 24 - 4 * (cols - 1)) / cols, cols);
            effects();
        } else if (group.cosmeticKind() != null) cosmetics(group.cosmeticKind());
        else if (group == Group.CONFIGS) configs();
        else if (group == Group.MY_PACKS) myPacks();
        else if (group == Group.BLOCKS) {
            // One row per block; a block with a picked drawing is highlighted and names that
            // drawing.
            for (ItemTextures.Entry e : ItemTextures.blocks()) {
                String d = BlockDrawings.picked(e.id());
                rows.add(new Row(name(e), d == null ? "" : "drawing: " + d, e.item(), d != null, () -> open(new BlockLooksScreen(this, e)), null));
            }
            opt("Import blocks from a pack", null, () -> open(new PackAssetsScreen(this, 1)));
        } else if (group == Group.ITEMS) {
            for (String id : ItemTextures.drawn()) {
                ItemTextures.Entry e = ItemTextures.anyItem(id);
                // Ids with no matching item entry are skipped.
                if (e == null) continue;
                // Only imported items get a remove action; drawn ones are opened to edit.
                boolean imported = ImportedAssets.picked(id);
                rows.add(new Row(name(e), imported ? "imported from a pack" : "your drawing", e.item(), false,
                        () -> open(DrawScreen.forItem(this, e)), imported ? () -> { ImportedAssets.remove(id); changed("Import undone"); } : null));
            }
            opt("✎ Draw an item", null, () -> open(new ItemPickScreen(this, e -> open(DrawScreen.forItem(this, e)))));
            opt("Import items from a pack", null, () -> open(new PackAssetsScreen(this, 2)));
        } else if (group == Group.ANIMATIONS) {
            Animations.all().forEach((id, a) -> {
                ItemTextures.Entry e = ItemTextures.anyItem(id);
                // Animations whose id has no item entry are left out.
                if (e != null) rows.add(new Row(name(e), a.effect().label, e.item(), false, () -> open(new AnimateScreen(this, e)), null));
            });
            opt("✦ New animation", null, () -> open(new ItemPickScreen(this, e -> open(new AnimateScreen(this, e)))));
            // NO_ANIMATIONS is shown here because home() gives it no category.
            toggle(Toggle.NO_ANIMATIONS);
        } else categoryPanel(variants.getOrDefault(category, List.of()));

        // Footer buttons are laid out right to left from the bottom-right corner, 28 px above the
        // bottom.
        int fx = field_22789 - 12 - 80, by = field_22790 - 28;
        buttons.add(new Btn(fx, by, 80, 20, "✔ Apply", this::apply, true, null));
        // fx -= 64 leaves a 60-px button plus a 4-px gap; the restore button uses 120 + 4 the same
        // way.
        buttons.add(new Btn(fx -= 64, by, 60, 20, "Done", this::method_25419, false, null));
        int deleted = PackEditorConfig.deletedCount();
        if (deleted > 0) buttons.add(new Btn(fx -= 124, by, 120, 20, "Restore " + deleted + " deleted", () -> {
            PackEditorConfig.restoreDeleted();
            VariantRegistry.invalidate();
        }, false, null));
        // The footer text may use the space left of the leftmost footer button.
        statusRoom = fx - 20;
        // Clamps scroll after rows change; with fewer rows than fit, the upper bound goes negative
        // and max makes it 0.
        scroll = Math.max(0, Math.min(scroll, rows.size() - visible()));
    }

    private List<Category> categories(Group g) {
        // Copied into a new list so TOTEM_SIZE can be appended without changing the group's list.
        List<Category> list = new ArrayList<>(g.categories(diamond));
        if (g == Group.TOTEMS) list.add(Category.TOTEM_SIZE);
        return list;
    }

    private void openSection(Section s) {
        // Sounds never becomes the current section; it opens the preference screen instead.
        if (s == Section.SOUNDS) { open(new PreferenceScreen(this, false)); return; }
        section = s;
        // A section always opens on its first group.
        openGroup(s.groups.get(0));
    }

    private void openGroup(Group g) {
        group = g;
        scroll = 0;
        // Panel groups keep the previous category; others take their first one, which assumes the
        // list is not empty.
        if (!g.isPanel()) category = categories(g).get(0);
    }

    private void open(class_437 screen) { field_22787.method_1507(screen); }

    private static String name(ItemTextures.Entry e) { return e.id().replace('_', ' '); }
    private static String onOff(String label, boolean on) { return label + ": " + (on ? "On" : "Off"); }
    /**
     * An unpicked category reads as the vanilla look.
     */
    private String pick(Category c) { return sel.getOrDefault(c, Variant.VANILLA_ID); }
    private boolean on(Toggle t) { return toggles.getOrDefault(t, false); }

    /** Starts a column (or grid) of option buttons. */
    private void place(int x, int w, int cols) { optX = x; optY = top; optW = w; optCols = cols; optN = 0; }

    private void opt(String label, Object icon, Runnable action) {
        // Cell position: column optN % optCols and row optN / optCols on a 20-px pitch, with a
        // 4-px gap between columns. Example: 2 columns and optN 3 gives column 1, row 1.
        buttons.add(new Btn(optX + optN % optCols * (optW + 4), optY + optN / optCols * 20, optW, 18, label, action, false, icon));
        optN++;
    }

    /** A value with − and + buttons; the step gets -1 or 1. */
    private void num(String label, IntConsumer step) {
        // Takes one grid cell like opt(): the label part has no action, so it is drawn dim and
        // ignores clicks.
        int x = optX + optN % optCols * (optW + 4), y = optY + optN / optCols * 20;
        buttons.add(new Btn(x, y, optW - 40, 18, label, null, false, null));
        // The step callbacks receive -1 or 1.
        buttons.add(new Btn(x + optW - 38, y, 18, 18, "-", () -> step.accept(-1), false, null));
        buttons.add(new Btn(x + optW - 18, y, 18, 18, "+", () -> step.accept(1), false, null));
        optN++;
    }

    /**
     * The label shows the state at layout time; the relayout after the click shows the new state.
     */
    private void toggle(Toggle t) { opt(onOff(t.label, on(t)), null, () -> { toggles.put(t, !on(t)); dirty = true; }); }

    /** The next palette colour; after the last comes off (-1) when allowed. */
    private static int next(int rgb, boolean off) {
        // A colour not in the palette, including -1, leaves i at -1, so the result is the first
        // entry.
        int i = -1;
        for (int k = 0; k < PALETTE.length; k++) if (PALETTE[k] == rgb) i = k;
        // Example: the last entry (index 10) gives -1 when off is allowed, and wraps to white
        // otherwise.
        return i == PALETTE.length - 1 && off ? -1 : PALETTE[(i + 1) % PALETTE.length];
    }

    private static <E extends Enum<E>> E next(E e) {
        // Cycles to the next declared constant, wrapping after the last.
        E[] all = e.getDeclaringClass().getEnumConstants();
        return all[(e.ordinal() + 1) % all.length];
    }

    // ------------------------------------------------------------------ a category's looks and settings

    private void categoryPanel(List<Variant> variants) {
        // Captured so the row lambdas keep this category even after the tab changes.
        Category c = category;
        // Vanilla looks, sky looks and totem sizes get no × to delete.
        for (Variant v : variants)
            rows.add(new Row(v.name, v.source, preview(c, v), picked(c, v), () -> choose(c, v),
                    v.isVanilla() || c == Category.SKY || c == Category.TOTEM_SIZE ? null : () -> delete(c, v)));
        // Edit is offered only while the current pick is a drawing.
        if (c.drawable()) {
            opt("✎ Draw new", null, () -> open(DrawScreen.forCategory(this, c, null)));
            if (pick(c).startsWith("drawn:")) opt("✎ Edit drawing", null, () -> open(DrawScreen.forCategory(this, c, pick(c).substring(6))));
        }
        // Each toggle is shown under the one category home() assigns to it.
        for (Toggle t : Toggle.values())
            if (home(t) == c) toggle(t);
        if (c == Category.GUI) opt("Custom colour…", null, () -> open(new GuiColourScreen(this, pick(Category.GUI))));
        if (c == Category.SKY) opt("Sky from a pack…", null, () -> open(new PackAssetsScreen(this, 0)));
        // Clamped to 0..100 in steps of 10.
        if (c == Category.COBWEB) num("Opacity " + cobweb + "%", d -> { cobweb = Math.max(0, Math.min(100, cobweb + 10 * d)); dirty = true; });
        if (c == Category.SHIELD) {
            // The colour itself is the icon; -1 draws no swatch because icon() needs a value of at
            // least 0.
            opt(shield < 0 ? "Shield colour: Off" : "Shield colour", shield, () -> { shield = next(shield, true); dirty = true; });
            opt(disabledShield < 0 ? "Disabled shield: Off" : "Disabled shield", disabledShield,
                    () -> { disabledShield = next(disabledShield, true); dirty = true; });
            opt("Shield height…", null, () -> open(new PreferenceScreen(this, true)));
        }
        if (c == Category.CROSSHAIR) {
            // Cycles 0..4, with 0 labelled Vanilla.
            opt("Size: " + (crosshair == 0 ? "Vanilla" : crosshair), null, () -> { crosshair = (crosshair + 1) % 5; dirty = true; });
            // PvP preferences are saved at once through pvp(), not through Apply.
            opt(onOff("Enemy highlight", PvpPreferences.enemyHighlight()), null,
                    () -> pvp(() -> PvpPreferences.enemyHighlight(!PvpPreferences.enemyHighlight())));
            opt("Enemy colour", PvpPreferences.enemyColour(), () -> pvp(() -> PvpPreferences.enemyColour(next(PvpPreferences.enemyColour(), false))));
        }
    }

    /** The category whose settings show a toggle; NO_ANIMATIONS sits in the Animations panel. */
    private static Category home(Toggle t) {
        // Toggles not listed map to null and so appear under no category.
        return switch (t) {
            case SMALLER_GAPS -> Category.GOLDEN_APPLE;
            case SMALL_SHIELD, SIDE_SHIELD -> Category.SHIELD;
            case LEGACY_GLINT, NO_GLINT -> Category.GLINT;
            case LOW_FIRE, STILL_FIRE -> Category.FIRE;
            case SMALLER_PEARLS, STILL_PEARLS -> Category.ENDER_PEARL;
            case NO_EXPLOSION_PARTICLES -> Category.END_CRYSTAL;
            case INVERT_CROSSHAIR -> Category.CROSSHAIR;
            default -> null;
        };
    }

    private void pvp(Runnable change) {
        change.run();
        // A failed save only sets the status; the in-memory change is kept.
        try { PvpPreferences.save(); } catch (Exception e) { status = "Could not save: " + e.getMessage(); }
    }

    /** GUI colour rows stand for any colour of their kind. */
    private boolean picked(Category c, Variant v) {
        String cur = pick(c);
        // Gradient and recolour rows count as picked whenever the current id has their prefix, so
        // one row stands for every custom colour of that kind.
        return v.id.equals(cur) || v instanceof Variant.GuiGradientVariant && cur.startsWith(Variant.GuiGradientVariant.PREFIX)
                || v instanceof Variant.RecolourVariant && cur.startsWith(Variant.RecolourVariant.PREFIX);
    }

    private void choose(Category c, Variant v) {
        // GUI colour kinds open the colour screen instead of picking at once, seeded with the
        // current custom value when this kind is already picked and with the row's id otherwise.
        if (c == Category.GUI && (v instanceof Variant.GuiGradientVariant || v instanceof Variant.RecolourVariant)) {
            open(new GuiColourScreen(this, picked(c, v) ? pick(c) : v.id));
            return;
        }
        sel.put(c, v.id);
        changed(v.name + " picked");
    }

    private void delete(Category c, Variant v) {
        try {
            // Drawings are deleted by drawing name; other looks go through the config.
            if (v instanceof Variant.DrawnVariant d) Drawings.delete(c, d.drawingName);
            else PackEditorConfig.delete(c, v.id);
        } catch (Exception e) {
            // Stops before the pick or the registry are touched, so a failed delete changes
            // nothing else.
            status = "Could not delete: " + e.getMessage();
            return;
        }
        // Dropping the pick makes the category fall back to vanilla.
        if (picked(c, v)) sel.remove(c);
        VariantRegistry.invalidate();
        changed("Deleted " + v.name);
    }

    /** A small picture of the look: a totem scale, or pixels sampled down to about 16 px. */
    private Object preview(Category c, Variant v) {
        // Size looks are previewed as a scaled totem, not as an image.
        if (v instanceof Variant.SizeVariant s) return s.previewScale;
        String key = c.id + "/" + v.id;
        // containsKey rather than get, so cached nulls count as known.
        if (!previews.containsKey(key)) {
            int[] px = null;
            try {
                // Sky previews are built from the tint; other categories load their first target
                // image, and a category without targets has no preview.
                class_1011 img = c == Category.SKY ? SkyTint.preview(SkyTint.opFor(v)) : c.targets.isEmpty() ? null : v.loadImage(c.targets.get(0));
                if (img != null) {
                    // Shields and crystals are cropped to a front view or icon; other images are
                    // cut to their first frame.
                    img = c == Category.SHIELD ? PreviewImages.shieldFront(img)
                            : c == Category.END_CRYSTAL ? PreviewImages.crystalIcon(img) : PreviewImages.firstFrame(img);
                    // k is the sampling step, the larger side divided by 16, at least 1. Example:
                    // 64x32 gives k = 4 and a 16x8 result; 20x20 gives k = 1 and keeps 20x20.
                    int k = Math.max(1, Math.max(img.method_4307(), img.method_4323()) / 16), w = img.method_4307() / k, h = img.method_4323() / k;
                    px = new int[2 + w * h];
                    px[0] = w;
                    px[1] = h;
                    // Nearest-pixel sampling: the top-left pixel of each k-by-k block is taken.
                    for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) px[2 + y * w + x] = Gui.px(img, x * k, y * k);
                    img.close();
                }
            } catch (Exception e) {
                // A failed preview is logged and cached as null so it is not retried every pass.
                PackEditorClient.LOGGER.warn("No preview for {}", key, e);
            }
            previews.put(key, px);
        }
        return previews.get(key);
    }

    // ------------------------------------------------------------------ Apply

    private void apply() {
        // A second Apply while building is ignored.
        if (busy) return;
        // Saved before the build starts, so the setup is kept even if the build then fails.
        PackEditorConfig.save(sel, toggles, shield, crosshair, disabledShield, cobweb);
        busy = true;
        status = "Building the pack…";
        PackBuilder.applyAsync(sel, VariantRegistry.get(), toggles, shield, disabledShield, cobweb)
                .whenComplete((n, e) -> field_22787.execute(() -> {
                    busy = false;
                    // On failure dirty stays set so the footer keeps asking for Apply.
                    if (e == null) dirty = false;
                    status = e == null ? "✔ Applied — " + n + " files written" : "Could not apply: " + cause(e);
                }));
    }

    /**
     * Uses the wrapped cause's message when there is one, as completion failures usually wrap the
     * real error.
     */
    private static String cause(Throwable e) { return e.getCause() != null ? e.getCause().getMessage() : e.getMessage(); }

    // ------------------------------------------------------------------ Configs and share codes

    private Profiles.Setup setup() {
        // Copies the maps so a saved or shared setup does not change with later edits.
        return new Profiles.Setup(new EnumMap<>(sel), new EnumMap<>(toggles), shield, crosshair, disabledShield, cobweb);
    }

    /**
     * Replaces the whole working setup and marks it unapplied; nothing is saved here.
     */
    private void load(Profiles.Setup s) {
        sel.clear();
        sel.putAll(s.selections());
        toggles.clear();
        toggles.putAll(s.toggles());
        shield = s.shieldColor();
        crosshair = s.crosshairSize();
        disabledShield = s.disabledShieldColor();
        cobweb = s.cobwebOpacity();
        dirty = true;
    }

    private void configs() {
        String active = PackEditorConfig.activeConfig();
        for (String n : Profiles.names())
            rows.add(new Row(n, "saved", Group.CONFIGS.icon(), n.equals(active), () -> loadConfig(n), () -> Profiles.delete(n)));
        for (String n : Profiles.PRESETS.keySet())
            if (Profiles.showsPreset(n))
                rows.add(new Row(n, "preset", Group.CONFIGS.icon(), n.equals(active), () -> loadConfig(n), () -> Profiles.delete(n)));
        // The field sits in the first option cell; the optN++ below reserves that cell.
        nameField = new class_342(field_22793, optX + 1, optY + 1, optW - 2, 16, class_2561.method_43470("Config name"));
        nameField.method_1880(Profiles.MAX_NAME);
        // Refilled from name because the field is created anew on every pass; the listener below
        // keeps name current.
        nameField.method_1852(name);
        nameField.method_47404(class_2561.method_43470("Config name…"));
        nameField.method_1863(s -> name = s);
        // Registered as a child so it receives focus and key input.
        method_25429(nameField);
        optN++;
        opt("Save as config", null, () -> {
            // Names are trimmed, and an empty name is rejected with a hint.
            String n = name.trim();
            if (n.isEmpty()) { status = "Type a name first"; return; }
            // Saving a config does not touch dirty, because the working setup itself is unchanged.
            Profiles.save(n, setup());
            PackEditorConfig.setActiveConfig(n);
            status = "Saved '" + n + "'";
        });
        opt("Copy share code", null, this::copyCode);
        opt("Paste share code", null, () -> pasteCode(field_22787.field_1774.method_1460()));
        if (Profiles.anyPresetHidden()) opt("Restore presets", null, Profiles::restorePresets);
        // A null action makes this a label only.
        opt("Active: " + (active == null ? "none" : active), null, null);
    }

    private void loadConfig(String n) {
        Profiles.Setup s = Profiles.get(n);
        // An unknown name is ignored.
        if (s == null) return;
        load(s);
        PackEditorConfig.setActiveConfig(n);
        changed("Loaded '" + n + "'");
    }

    /** Picks that need files are uploaded first; the look id follows the code after the separator. */
    private void copyCode() {
        Profiles.Setup s = setup();
        // A setup whose picks need no files fits in the short code alone.
        if (!SharedLooks.anyNeedFiles(s.selections())) {
            field_22787.field_1774.method_1455(Profiles.shortCode(s));
            status = "Code copied";
            return;
        }
        status = "Uploading your look…";
        // The upload runs asynchronously; the result is handled on the client thread.
        SharedLooks.upload(s.selections(), VariantRegistry.get()).whenComplete((id, e) -> field_22787.execute(() -> {
            if (e != null) { status = "Could not share: " + cause(e); return; }
            // A null id adds no separator, giving the same code as the plain case.
            field_22787.field_1774.method_1455(Profiles.shortCode(s) + (id == null ? "" : SharedLooks.SEPARATOR + id));
            status = "Code copied";
        }));
    }

    private void pasteCode(String text) {
        // A null clipboard is treated as empty text.
        String code = text == null ? "" : text.trim();
        // Only the part before the first separator is decoded as the setup; the rest is the look
        // id.
        int cut = code.indexOf(SharedLooks.SEPARATOR);
        try {
            // Decode errors arrive as IllegalArgumentException; their message is shown and nothing
            // is loaded.
            load(Profiles.decode(cut < 0 ? code : code.substring(0, cut), VariantRegistry.get()));
        } catch (IllegalArgumentException e) {
            status = e.getMessage();
            return;
        }
        if (cut < 0) { changed("Code loaded"); return; }
        status = "Downloading the look…";
        // The decoded setup is already loaded; the downloaded picks are laid over it when they
        // arrive.
        SharedLooks.download(code.substring(cut + 1)).whenComplete((picks, e) -> field_22787.execute(() -> {
            if (e != null) { status = "Could not get the look: " + cause(e); return; }
            sel.putAll(picks);
            changed("Look loaded");
            // Relayout only if this screen is still shown, as the user may have left during the
            // download.
            if (field_22787.field_1755 == this) method_41843();
        }));
    }

    // ------------------------------------------------------------------ My Packs, Effects, Cosmetics

    private void myPacks() {
        // Uploaded packs are listed for information only, with no click or remove action.
        for (ExternalPack p : UserPacks.scan())
            rows.add(new Row(p.displayName, p.fileName.equals(sky) ? "your sky" : "uploaded pack", Group.MY_PACKS.icon(), false, null, null));
        // Imported items can be removed here as well as from the Items list.
        for (ItemTextures.Entry e : ItemTextures.everything())
            if (ImportedAssets.picked(e.id()))
                rows.add(new Row(name(e), "imported", e.item(), false, null, () -> { ImportedAssets.remove(e.id()); changed("Import undone"); }));
        opt("Upload / import items", null, () -> open(new PackAssetsScreen(this, 2)));
        opt("Import blocks", null, () -> open(new PackAssetsScreen(this, 1)));
        opt("Sky from a pack", null, () -> open(new PackAssetsScreen(this, 0)));
    }

    /**
     * Effect changes are written to Effects and saved at once; they never go through Apply.
     */
    private void fx(String label, Object icon, Runnable change) { opt(label, icon, () -> { change.run(); Effects.save(); }); }
    private void fxNum(String label, IntConsumer step) { num(label, d -> { step.accept(d); Effects.save(); }); }
    /**
     * Rounds to tenths, then moves by d tenths, clamped at min. Example: 1.04 with d = 1 gives
     * round(11.4) = 11, so 1.1.
     */
    private static float step(float v, int d, float min) { return Math.max(min, Math.round(v * 10 + d) / 10f); }
    /**
     * Locale.ROOT keeps a dot as the decimal mark whatever the system locale.
     */
    private static String oneDecimal(float v) { return String.format(Locale.ROOT, "%.1f", v); }

    private void effects() {
        // The default branch serves every effects group not named, with the hitbox colours.
        switch (group) {
            case EFFECTS_COMBAT -> {
                fx(onOff("Damage tint", Effects.damageTint), null, () -> Effects.damageTint = !Effects.damageTint);
                fx("Tint colour", Effects.tintColor, () -> Effects.tintColor = next(Effects.tintColor, false));
                fx(onOff("Tint gradient", Effects.tintGradient), null, () -> Effects.tintGradient = !Effects.tintGradient);
                fx("Second colour", Effects.tintColor2, () -> Effects.tintColor2 = next(Effects.tintColor2, false));
                // Clamped to 0..100 in steps of 10.
                fxNum("Tint opacity " + Effects.tintOpacity + "%", d -> Effects.tintOpacity = Math.max(0, Math.min(100, Effects.tintOpacity + 10 * d)));
                fx("Tint on: " + Effects.tintTarget.label, null, () -> Effects.tintTarget = next(Effects.tintTarget));
                fx(onOff("Hit particles", Effects.hitParticles), null, () -> Effects.hitParticles = !Effects.hitParticles);
                fx("Hit colour", Effects.hitColor, () -> Effects.hitColor = next(Effects.hitColor, false));
                fx("Kill effect: " + Effects.killEffect.label, null, () -> Effects.killEffect = next(Effects.killEffect));
                fx("Kill colour", Effects.killColor, () -> Effects.killColor = next(Effects.killColor, false));
                fx(onOff("Crystal outline", Effects.crystalOutline), null, () -> Effects.crystalOutline = !Effects.crystalOutline);
                fx("Outline colour", Effects.outlineColor, () -> Effects.outlineColor = next(Effects.outlineColor, false));
            }
            case EFFECTS_WEAPONS -> {
                fx(onOff("Mace ring", Effects.maceRing), null, () -> Effects.maceRing = !Effects.maceRing);
                fx("Mace colour", Effects.maceColor, () -> Effects.maceColor = next(Effects.maceColor, false));
                fx(onOff("Mace boom", Effects.maceBoom), null, () -> Effects.maceBoom = !Effects.maceBoom);
                fx(onOff("Spear charge", Effects.spearCharge), null, () -> Effects.spearCharge = !Effects.spearCharge);
            }
            case EFFECTS_TOTEMS -> {
                fx(onOff("Totem particles", Effects.totemParticles), null, () -> Effects.totemParticles = !Effects.totemParticles);
                fx("Totem colour", Effects.totemColor, () -> Effects.totemColor = next(Effects.totemColor, false));
                fx("Pop animation: " + Effects.popAnimation.label, null, () -> Effects.popAnimation = next(Effects.popAnimation));
                fx(onOff("Pop counter", Effects.popCounter), null, () -> Effects.popCounter = !Effects.popCounter);
                fx("Pop colour", Effects.popColor, () -> Effects.popColor = next(Effects.popColor, false));
                fx(onOff("Colour by count", Effects.popColorByCount), null, () -> Effects.popColorByCount = !Effects.popColorByCount);
                fx(onOff("Durability warning", Effects.durabilityWarning), null, () -> Effects.durabilityWarning = !Effects.durabilityWarning);
                fx(onOff("Custom title", Effects.customTitle), null, () -> Effects.customTitle = !Effects.customTitle);
                // Usage stats are toggled through Stats, not Effects.
                opt(onOff("Usage stats", Stats.enabled()), null, () -> Stats.setEnabled(!Stats.enabled()));
                // Label only: it shows the badge state and count and has no action.
                opt("Badge " + (Badges.logoOn() ? "on" : "off") + " · " + Badges.logosSeen() + " seen", null, null);
            }
            case EFFECTS_HANDS -> {
                fxNum("Main X " + oneDecimal(Effects.mainX), d -> Effects.mainX = step(Effects.mainX, d, -9));
                fxNum("Off X " + oneDecimal(Effects.offX), d -> Effects.offX = step(Effects.offX, d, -9));
                fxNum("Main Y " + oneDecimal(Effects.mainY), d -> Effects.mainY = step(Effects.mainY, d, -9));
                fxNum("Off Y " + oneDecimal(Effects.offY), d -> Effects.offY = step(Effects.offY, d, -9));
                fxNum("Main Z " + oneDecimal(Effects.mainZ), d -> Effects.mainZ = step(Effects.mainZ, d, -9));
                fxNum("Off Z " + oneDecimal(Effects.offZ), d -> Effects.offZ = step(Effects.offZ, d, -9));
                fxNum("Main size " + oneDecimal(Effects.mainSize), d -> Effects.mainSize = step(Effects.mainSize, d, 0.1f));
                fxNum("Off size " + oneDecimal(Effects.offSize), d -> Effects.offSize = step(Effects.offSize, d, 0.1f));
            }
            default -> {
                fx(onOff("Hitbox colours", Effects.hitboxColours), null, () -> Effects.hitboxColours = !Effects.hitboxColours);
                fx("Hitbox colour", Effects.hitboxColor, () -> Effects.hitboxColor = next(Effects.hitboxColor, false));
                fx("Eye colour", Effects.eyeColor, () -> Effects.eyeColor = next(Effects.eyeColor, false));
                fx("Look colour", Effects.lookColor, () -> Effects.lookColor = next(Effects.lookColor, false));
            }
        }
    }

    private void cosmetics(String kind) {
        // 0 means nothing of this kind is worn; picking 0 takes it off.
        int mine = Cosmetics.mine(kind);
        for (Cosmetics.Cosmetic c : Cosmetics.ofKind(kind)) {
            // Capes show their front, hats an item stack, and other kinds a colour swatch.
            Object icon = kind.equals("cape") ? Cosmetics.capeFront(c) : kind.equals("hat") ? Cosmetics.hatStack(c) : Integer.valueOf(Cosmetics.color(c));
            // Clicking the worn cosmetic takes it off; clicking any other puts that one on.
            rows.add(new Row(c.name(), c.id() == mine ? "worn — click to take off" : "", icon, c.id() == mine,
                    () -> Cosmetics.pick(kind, c.id() == mine ? 0 : c.id()), null));
        }
        if (mine != 0) opt("Take off", null, () -> Cosmetics.pick(kind, 0));
    }

    // ------------------------------------------------------------------ input

    private int visible() { return Math.max(1, (field_22790 - 34 - top) / 20); }

    private int rowAt(double mx, double my) {
        // Clicks outside the list, or anywhere when the list is hidden, hit no row.
        if (listW == 0 || mx < listX || mx >= listX + listW || my < top) return -1;
        int i = (int) ((my - top) / 20);
        // Rows are 18 px tall on a 20-px pitch, so the 2-px gaps hit nothing. Example: top 80 and
        // my 117 give i = 1 with remainder 17, a hit; my 118 falls in the gap.
        return i < visible() && i + scroll < rows.size() && (my - top) % 20 < 18 ? i + scroll : -1;
    }

    @Override
    protected boolean onClick(ApeScreen.Ptr click, boolean doubled) {
        double mx = click.x(), my = click.y();
        // Only the left button is handled here; anything else goes to the superclass.
        if (click.button() == 0) {
            // Buttons are tested before rows, and the first match in insertion order wins.
            for (Btn b : buttons)
                if (b.contains(mx, my)) {
                    // Label-only buttons still swallow the click.
                    if (b.action() != null) {
                        // Any other action cancels a pending delete.
                        armed = null;
                        b.action().run();
                        // Relayout only if the action did not switch to another screen.
                        if (field_22787.field_1755 == this) method_41843();
                    }
                    return true;
                }
            int i = rowAt(mx, my);
            if (i >= 0) {
                Row r = rows.get(i);
                // The × needs a second click to delete.
                if (r.remove() != null && mx >= listX + listW - 16) {
                    // The first click arms the row by its label and the second deletes, so rows
                    // with the same label share the armed state.
                    if (r.label().equals(armed)) { armed = null; r.remove().run(); } else armed = r.label();
                } else if (r.click() != null) {
                    // Clicking a row's body cancels a pending delete.
                    armed = null;
                    r.click().run();
                }
                if (field_22787.field_1755 == this) method_41843();
                return true;
            }
        }
        return super.onClick(click, doubled);
    }

    @Override
    public boolean method_25401(double mx, double my, double horizontal, double vertical) {
        // Moves one row per wheel event whatever the amount, clamped like the layout pass.
        scroll = Math.max(0, Math.min(scroll - (int) Math.signum(vertical), rows.size() - visible()));
        return true;
    }

    /** Esc closes; so does the open key, except while the config name can be typed. */
    @Override
    protected boolean onKey(Key key) {
        // The open key closes only while no name field exists, so it can be typed into a config
        // name.
        if (key.isEscape() || nameField == null
                && key.toInputKey().equals(KeyBindingHelper.getBoundKeyOf(PackEditorClient.openKey()))) {
            method_25419();
            return true;
        }
        return super.onKey(key);
    }

    @Override
    public void method_25419() {
        // Returns to the parent without saving; unapplied changes are dropped.
        field_22787.method_1507(parent);
    }

    // ------------------------------------------------------------------ draw

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        // Seconds of wall time that drive the accent colour animations.
        double time = class_156.method_658() / 1000.0;
        round(ctx, 6, 6, field_22789 - 12, field_22790 - 12, 0x70101018);
        outline(ctx, 6, 6, field_22789 - 12, field_22790 - 12, 0x40FFFFFF);
        // The title colour cycles slowly; the alpha is stripped because the style takes an RGB
        // colour.
        ctx.method_51439(field_22793, class_2561.method_43470("✦ Pack Editor")
                .method_10862(class_2583.field_24360.method_10982(true).method_36139(accent(time * 0.15) & 0xFFFFFF)), 14, 12, 0xFFFFFFFF, true);
        // Footer text in order of priority: the last status, then the unapplied hint, then the
        // default hint.
        String sub = !status.isEmpty() ? status : dirty ? "Changes not applied yet — press Apply" : "Pick a look, then press Apply";
        // Trimmed to statusRoom so it never runs under the footer buttons, and amber while a
        // status shows.
        ctx.method_51433(field_22793, field_22793.method_27523(sub, statusRoom), 14, field_22790 - 22, status.isEmpty() ? 0xFF8D85A3 : 0xFFFFC775, false);
        // The group's name is drawn just right of the last group tile.
        if (section.groups.size() > 1)
            ctx.method_51433(field_22793, group.displayName, 16 + section.groups.size() * 22, 54, 0xFFC9C1DC, false);

        // Only the rows that fit are drawn, starting at the scroll offset.
        for (int i = 0; i < visible() && i + scroll < rows.size(); i++) {
            Row r = rows.get(i + scroll);
            int y = top + i * 20;
            // The hover test uses the 18-px row height, like rowAt.
            boolean hov = mouseX >= listX && mouseX < listX + listW && mouseY >= y && mouseY < y + 18;
            round(ctx, listX, y, listW, 18, r.on() ? 0xFF3A2C55 : hov ? 0xFF221B2F : 0xFF17131F);
            outline(ctx, listX, y, listW, 18, r.on() ? accent(time * 0.2) : hov ? 0xFFFFFFFF : 0xFF2C2539);
            icon(ctx, r.icon(), listX + 2, y + 1);
            ctx.method_51433(field_22793, r.label(), listX + 22, y + 5, 0xFFFFFFFF, false);
            // The note starts 8 px after the label.
            int nx = listX + 30 + field_22793.method_1727(r.label());
            // The note is trimmed to stop 20 px before the right edge, leaving room for the ×; the
            // width never goes below 0.
            ctx.method_51433(field_22793, field_22793.method_27523(r.note(), Math.max(0, listX + listW - 20 - nx)), nx, y + 5, 0xFF8D85A3, false);
            if (r.remove() != null) {
                // An armed row shows a red "?" in place of the ×.
                boolean sure = r.label().equals(armed);
                ctx.method_51433(field_22793, sure ? "?" : "×", listX + listW - 11, y + 5, sure ? 0xFFFF6B6B : 0xFF8D85A3, false);
            }
        }
        // Shown only while the list is visible but empty.
        if (listW > 0 && rows.isEmpty()) ctx.method_51433(field_22793, "Nothing here yet", listX + 6, top + 6, 0xFF8D85A3, false);

        for (Btn b : buttons) {
            // Label-only buttons never show hover.
            boolean hov = b.action() != null && b.contains(mouseX, mouseY);
            // The Apply button is recognised by its leading ✔ and drawn with a gradient fill.
            boolean main = b.label().startsWith("✔");
            if (main) ctx.method_25296(b.x(), b.y(), b.x() + b.w(), b.y() + b.h(), accent(time * 0.15), accent(time * 0.15 + 0.33));
            else round(ctx, b.x(), b.y(), b.w(), b.h(), b.selected() ? 0xFF3A2C55 : hov ? 0xFF221B2F : 0xFF17131F);
            outline(ctx, b.x(), b.y(), b.w(), b.h(), b.selected() && !main ? accent(time * 0.2) : hov ? 0xFFFFFFFF : 0xFF2C2539);
            // The text is centred; an icon shifts the centre 9 px right.
            int tx = b.x() + b.w() / 2;
            if (b.icon() != null) {
                // An icon without a label is centred; with a label it sits 2 px from the left
                // edge.
                icon(ctx, b.icon(), b.label().isEmpty() ? b.x() + (b.w() - 16) / 2 : b.x() + 2, b.y() + (b.h() - 16) / 2);
                tx += 9;
            }
            ctx.method_25300(field_22793, b.label(), tx, b.y() + (b.h() - 8) / 2, b.action() == null ? 0xFFC9C1DC : 0xFFFFFFFF);
        }
        // Drawn after the buttons, so the field covers the cell it reserved.
        if (nameField != null) nameField.method_25394(ctx, mouseX, mouseY, delta);
    }

    /** Draws an item, a stack, a pixel array, a colour swatch or a scaled totem in a 16 px square. */
    private static void icon(class_332 ctx, Object icon, int x, int y) {
        // A bare item is drawn as a new single stack.
        if (icon instanceof class_1792 item) ctx.method_51427(new class_1799(item), x, y);
        else if (icon instanceof class_1799 stack) ctx.method_51427(stack, x, y);
        else if (icon instanceof Integer rgb && rgb >= 0) round(ctx, x + 3, y + 3, 10, 10, 0xFF000000 | rgb);
        else if (icon instanceof Float scale) {
            // Scales about the icon's centre: translate to the centre, scale, then draw the totem
            // offset by -8, -8.
            Gui.push(ctx);
            Gui.translate(ctx, x + 8, y + 8);
            Gui.scale(ctx, scale, scale);
            ctx.method_51427(new class_1799(class_1802.field_8288), -8, -8);
            Gui.pop(ctx);
        } else if (icon instanceof int[] px) {
            // m is the larger side and each pixel covers 16 / m screen pixels. Example: 16x8 gives
            // 1-px cells filling the top half; 20x20 uses integer division for the edges.
            int w = px[0], h = px[1], m = Math.max(w, h);
            for (int sy = 0; sy < h; sy++)
                for (int sx = 0; sx < w; sx++) {
                    int c = px[2 + sy * w + sx];
                    // Fully transparent pixels are skipped.
                    if ((c >>> 24) != 0)
                        ctx.method_25294(x + sx * 16 / m, y + sy * 16 / m, x + (sx + 1) * 16 / m, y + (sy + 1) * 16 / m, c);
                }
        }
    }

    @Override
    public boolean method_25421() {
        // The game keeps running while the editor is open.
        return false;
    }
}
