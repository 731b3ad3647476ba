/*
 * Enumerates the editor's top-level tabs, each with a display name and an item resolved on demand
 * as its icon. The classification methods decide how a tab is shown. Panel tabs are the configs,
 * packs, items, animations and blocks tabs plus every effects and cosmetic tab. The remaining tabs
 * edit the categories whose group field points back at them. The tool and armour tabs also split
 * those categories by a diamond or netherite material, and several tabs share an icon item, so an
 * icon does not identify a tab.
 */
package com.ralrazo.packeditor;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_1792;
import net.minecraft.class_1802;

/**
 * The top-level tabs.
 */
public enum Group {
    /**
     * Icons are Suppliers, so each item constant is read only when icon() is called, not when the
     * enum initialises.
     */
    END_CRYSTALS("End Crystals", () -> class_1802.field_8301),
    RESPAWN_ANCHORS("Respawn Anchors", () -> class_1802.field_23141),
    GLOWSTONE("Glowstone", () -> class_1802.field_8801),
    COBWEB("Cobwebs", () -> class_1802.field_8786),
    TOTEMS("Totems", () -> class_1802.field_8288),
    TOTEM_SIZES("Totem Sizes", () -> class_1802.field_8288),
    OBSIDIAN("Obsidian", () -> class_1802.field_8281),
    ENDER_PEARLS("Ender Pearls", () -> class_1802.field_8634),
    GOLDEN_APPLES("Golden Apples", () -> class_1802.field_8463),
    FIRE("Fire", () -> class_1802.field_8884),
    BLOCKS("Blocks", () -> class_1802.field_8270),
    CROSSHAIR("Crosshair", () -> class_1802.field_22420),
    INVENTORY("Inventory", () -> class_1802.field_8106),
    GLINT("Enchant Glint", () -> class_1802.field_8598),
    SKY("Sky", () -> class_1802.field_8869),
    SHIELDS("Shields", () -> class_1802.field_8255),
    NETHERITE_TOOLS("Tools", () -> class_1802.field_22022),
    NETHERITE_ARMOUR("Armour", () -> class_1802.field_22028),
    CONFIGS("Configs", () -> class_1802.field_8674),
    MY_PACKS("My Packs", () -> class_1802.field_8106),
    ITEMS("Items", () -> class_1802.field_8143),
    ANIMATIONS("Animations", () -> class_1802.field_8557),
    EFFECTS_COMBAT("Combat", () -> class_1802.field_22022),
    EFFECTS_WEAPONS("Mace & Spear", () -> class_1802.field_49814),
    EFFECTS_TOTEMS("Totems & HUD", () -> class_1802.field_8288),
    EFFECTS_HANDS("Hands", () -> class_1802.field_8463),
    COSMETIC_CAPES("Capes", () -> class_1802.field_8833),
    COSMETIC_HATS("Hats", () -> class_1802.field_17519),
    COSMETIC_AURAS("Auras", () -> class_1802.field_8183),
    COSMETIC_TRAILS("Trails", () -> class_1802.field_8639),
    EFFECTS_HITBOXES("Hitboxes", () -> class_1802.field_8694);

    public final String displayName;
    private final Supplier<class_1792> icon;

    /** Tabs shown as a panel rather than a single category editor. */
    public boolean isPanel() {
        // A tab is a panel if it is one of the five listed here, any effects tab, or any tab with
        // a cosmetic kind; all others edit categories.
        return this == CONFIGS || this == MY_PACKS || this == ITEMS || this == ANIMATIONS
                || this == BLOCKS || isEffects() || cosmeticKind() != null;
    }

    /** Cosmetic kind for the cosmetic tabs, null for every other group. */
    public String cosmeticKind() {
        // A non-null result also makes isPanel() true, so a new cosmetic tab added here becomes a
        // panel as well.
        return switch (this) {
            case COSMETIC_CAPES -> "cape";
            case COSMETIC_HATS -> "hat";
            case COSMETIC_AURAS -> "aura";
            case COSMETIC_TRAILS -> "trail";
            default -> null;
        };
    }

    public boolean isEffects() { return this == EFFECTS_COMBAT || this == EFFECTS_WEAPONS || this == EFFECTS_TOTEMS || this == EFFECTS_HANDS || this == EFFECTS_HITBOXES; }

    Group(String displayName, Supplier<class_1792> icon) {
        this.displayName = displayName;
        this.icon = icon;
    }

    public class_1792 icon() { return icon.get(); }

    public List<Category> categories() {
        // Scans every Category constant on each call and keeps declaration order; a tab that no
        // category points to gets an empty list.
        return Arrays.stream(Category.values()).filter(c -> c.group == this).toList();
    }

    /** Tool/armour groups split their categories by material. */
    public boolean hasMaterials() {
        return this == NETHERITE_TOOLS || this == NETHERITE_ARMOUR;
    }

    /** Categories for diamond or netherite; material-less categories are kept for both. */
    public List<Category> categories(boolean diamond) {
        // Tabs without materials ignore the flag and return every category.
        if (!hasMaterials()) return categories();
        String m = diamond ? "diamond" : "netherite";
        // For example, with diamond true, a category whose material() is "netherite" is dropped,
        // while one whose material() is null is kept.
        return categories().stream().filter(c -> c.material() == null || m.equals(c.material())).toList();
    }
}
