/*
 * Defines the editor's top-level tabs, each with a label, an icon item, a big flag and an ordered
 * list of groups. of returns the first section in declaration order whose groups contain the given
 * group, and PVP when none does; byLabel returns null for an unknown label.
 */
package com.ralrazo.packeditor.gui;

import com.ralrazo.packeditor.Group;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_1792;
import net.minecraft.class_1802;

/** Top-level category of the editor, with its groups. */
enum Section {
    /**
     * The icons are suppliers, so each item field is only read when icon() is called.
     */
    PVP("PvP", () -> class_1802.field_8301, true, Group.END_CRYSTALS, Group.RESPAWN_ANCHORS,
            Group.TOTEMS, Group.ENDER_PEARLS, Group.GOLDEN_APPLES, Group.SHIELDS, Group.ITEMS,
            Group.ANIMATIONS),
    BLOCKS("Blocks", () -> class_1802.field_8281, true, Group.OBSIDIAN, Group.GLOWSTONE,
            Group.COBWEB, Group.FIRE, Group.BLOCKS),
    GEAR("Gear", () -> class_1802.field_22028, true, Group.NETHERITE_TOOLS,
            Group.NETHERITE_ARMOUR),
    HUD("HUD", () -> class_1802.field_22420, true, Group.CROSSHAIR, Group.INVENTORY),
    MISC("Misc", () -> class_1802.field_8598, true, Group.GLINT, Group.SKY),
    EFFECTS("Effects", () -> class_1802.field_8639, true, Group.EFFECTS_COMBAT,
            Group.EFFECTS_WEAPONS, Group.EFFECTS_TOTEMS, Group.EFFECTS_HANDS, Group.EFFECTS_HITBOXES),
    /**
     * ITEMS is also listed under PVP, which comes first, so of(Group.ITEMS) returns PVP, never
     * SOUNDS.
     */
    SOUNDS("Sounds", () -> class_1802.field_8643, true, Group.ITEMS),
    CONFIGS("Configs", () -> class_1802.field_8674, false, Group.CONFIGS),
    MY_PACKS("My Packs", () -> class_1802.field_8106, false, Group.MY_PACKS),
    COSMETICS("Cosmetics", () -> class_1802.field_8833, false,
            Group.COSMETIC_CAPES, Group.COSMETIC_HATS,
            Group.COSMETIC_AURAS, Group.COSMETIC_TRAILS);

    final String label;
    private final Supplier<class_1792> icon;
    final boolean big;
    final List<Group> groups;

    Section(String label, Supplier<class_1792> icon, boolean big, Group... groups) {
        // List.of keeps the groups in the given order in a list that cannot be changed.
        this.label = label; this.icon = icon; this.big = big; this.groups = List.of(groups);
    }

    class_1792 icon() { return icon.get(); }

    static Section of(Group g) {
        for (Section s : values()) if (s.groups.contains(g)) return s;
        return PVP;
    }

    static Section byLabel(String label) {
        for (Section s : values()) if (s.label.equals(label)) return s;
        return null;
    }
}
