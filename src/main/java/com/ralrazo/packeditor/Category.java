/*
 * Lists every game file the editor can change, one constant each, with a string id, a display
 * name, a home-screen group, a list of model JSON paths and a list of texture targets. A target
 * pairs a current texture path with older paths to search, plus an optional rectangle when only
 * part of an image is edited. byId finds a constant by string id. listKey merges tool and armour
 * constants into two shared keys. material and counterpart pair diamond and netherite pieces by
 * swapping the id prefix.
 */
package com.ralrazo.packeditor;

import java.util.List;
import java.util.stream.Stream;

/**
 * Every file this mod can edit, grouped so the home screen can lead you to it. A Category answers
 * "what does it belong to" (the group) and "which game files is it" (the targets).
 */
public enum Category {
    /**
     * Each constructor call passes the model list before the targets, so an empty List.of() means
     * the constant has textures but no models.
     */
    END_CRYSTAL("end_crystal", "End Crystals", Group.END_CRYSTALS,
            List.of("models/item/end_crystal.json"),
            t("entity/end_crystal/end_crystal.png", "entity/endercrystal/endercrystal.png"),
            t("entity/end_crystal/end_crystal_beam.png", "entity/endercrystal/endercrystal_beam.png"),
            t("item/end_crystal.png", "items/end_crystal.png")),
    RESPAWN_ANCHOR("respawn_anchor", "Respawn Anchors", Group.RESPAWN_ANCHORS,
            List.of(),
            t("block/respawn_anchor_side4.png"), t("block/respawn_anchor_side0.png"),
            t("block/respawn_anchor_side1.png"), t("block/respawn_anchor_side2.png"),
            t("block/respawn_anchor_side3.png"), t("block/respawn_anchor_top.png"),
            t("block/respawn_anchor_top_off.png"), t("block/respawn_anchor_bottom.png")),
    GLOWSTONE("glowstone", "Glowstone", Group.GLOWSTONE, List.of(),
            t("block/glowstone.png", "blocks/glowstone.png")),
    COBWEB("cobweb", "Cobwebs", Group.COBWEB, List.of(),
            t("block/cobweb.png", "blocks/web.png")),
    TOTEM("totem", "Totems of Undying", Group.TOTEMS, List.of(),
            t("item/totem_of_undying.png", "items/totem_of_undying.png", "items/totem.png")),
    /**
     * No target arguments, so targets is empty and wornTarget returns null. Its id has no material
     * prefix and it is not named in drawable, so drawable is false.
     */
    TOTEM_SIZE("totem_size", "Totem Sizes", Group.TOTEM_SIZES,
            List.of("models/item/totem_of_undying.json")),
    OBSIDIAN("obsidian", "Obsidian", Group.OBSIDIAN, List.of(),
            t("block/obsidian.png", "blocks/obsidian.png")),
    ENDER_PEARL("ender_pearl", "Ender Pearls", Group.ENDER_PEARLS, List.of(),
            t("item/ender_pearl.png", "items/ender_pearl.png")),
    GOLDEN_APPLE("golden_apple", "Golden Apples", Group.GOLDEN_APPLES, List.of(),
            t("item/golden_apple.png", "items/apple_golden.png", "items/golden_apple.png")),
    FIRE("fire", "Fire", Group.FIRE, List.of(),
            t("block/fire_0.png", "blocks/fire_layer_0.png"),
            t("block/fire_1.png", "blocks/fire_layer_1.png")),
    /**
     * The armour glint path is both the first target's first alias and the second target's own
     * path.
     */
    GLINT("glint", "Enchant Glint", Group.GLINT, List.of(),
            t("misc/enchanted_glint_item.png", "misc/enchanted_glint_armor.png", "misc/enchanted_item_glint.png"),
            t("misc/enchanted_glint_armor.png", "misc/enchanted_item_glint.png")),
    /**
     * Neither models nor targets are given. listKey falls back to "sky" and drawable is false.
     */
    SKY("sky", "Sky", Group.SKY, List.of()),
    CROSSHAIR("crosshair", "Crosshair", Group.CROSSHAIR, List.of(),
            t("gui/sprites/hud/crosshair.png")),
    SHIELD("shield", "Shields", Group.SHIELDS, List.of(),
            t("entity/shield_base_nopattern.png"), t("entity/shield_base.png")),
    /**
     * The shared group makes listKey return "netherite_tools" for every tool constant. The id
     * prefix still gives this constant its material and its counterpart DIAMOND_SWORD.
     */
    NETHERITE_SWORD("netherite_sword", "Sword", Group.NETHERITE_TOOLS, List.of(),
            t("item/netherite_sword.png", "items/netherite_sword.png")),
    NETHERITE_PICKAXE("netherite_pickaxe", "Pickaxe", Group.NETHERITE_TOOLS, List.of(),
            t("item/netherite_pickaxe.png", "items/netherite_pickaxe.png")),
    NETHERITE_AXE("netherite_axe", "Axe", Group.NETHERITE_TOOLS, List.of(),
            t("item/netherite_axe.png", "items/netherite_axe.png")),
    NETHERITE_SHOVEL("netherite_shovel", "Shovel", Group.NETHERITE_TOOLS, List.of(),
            t("item/netherite_shovel.png", "items/netherite_shovel.png")),
    NETHERITE_SPEAR("netherite_spear", "Spear", Group.NETHERITE_TOOLS,
            List.of("models/item/netherite_spear_in_hand.json"),
            t("item/netherite_spear.png"), t("item/netherite_spear_in_hand.png")),
    /**
     * Grouped with the tools, but its id has no material prefix, so counterpart returns MACE
     * itself. drawable is true only because the constant is named there.
     */
    MACE("mace", "Mace", Group.NETHERITE_TOOLS, List.of("models/item/handheld_mace.json"),
            t("item/mace.png")),
    /**
     * The helmet, chestplate and boots regions all lie in the same humanoid image at different
     * rectangles; for example, the boots take the 16 by 16 block at x 0, y 16. The leggings use a
     * separate whole-file target.
     */
    NETHERITE_HELMET("netherite_helmet", "Helmet", Group.NETHERITE_ARMOUR, List.of(),
            t("item/netherite_helmet.png", "items/netherite_helmet.png"),
            region(0, 0, 64, 16, "entity/equipment/humanoid/netherite.png", "models/armor/netherite_layer_1.png")),
    NETHERITE_CHESTPLATE("netherite_chestplate", "Chestplate", Group.NETHERITE_ARMOUR, List.of(),
            t("item/netherite_chestplate.png", "items/netherite_chestplate.png"),
            region(16, 16, 40, 16, "entity/equipment/humanoid/netherite.png", "models/armor/netherite_layer_1.png")),
    NETHERITE_LEGGINGS("netherite_leggings", "Leggings", Group.NETHERITE_ARMOUR, List.of(),
            t("item/netherite_leggings.png", "items/netherite_leggings.png"),
            t("entity/equipment/humanoid_leggings/netherite.png", "models/armor/netherite_layer_2.png")),
    NETHERITE_BOOTS("netherite_boots", "Boots", Group.NETHERITE_ARMOUR, List.of(),
            t("item/netherite_boots.png", "items/netherite_boots.png"),
            region(0, 16, 16, 16, "entity/equipment/humanoid/netherite.png", "models/armor/netherite_layer_1.png")),
    /**
     * Diamond pieces use the netherite groups too, so they share the same home-screen keys.
     */
    DIAMOND_SWORD("diamond_sword", "Sword", Group.NETHERITE_TOOLS, List.of(),
            t("item/diamond_sword.png", "items/diamond_sword.png")),
    DIAMOND_PICKAXE("diamond_pickaxe", "Pickaxe", Group.NETHERITE_TOOLS, List.of(),
            t("item/diamond_pickaxe.png", "items/diamond_pickaxe.png")),
    DIAMOND_AXE("diamond_axe", "Axe", Group.NETHERITE_TOOLS, List.of(),
            t("item/diamond_axe.png", "items/diamond_axe.png")),
    DIAMOND_SHOVEL("diamond_shovel", "Shovel", Group.NETHERITE_TOOLS, List.of(),
            t("item/diamond_shovel.png", "items/diamond_shovel.png")),
    DIAMOND_SPEAR("diamond_spear", "Spear", Group.NETHERITE_TOOLS,
            List.of("models/item/diamond_spear_in_hand.json"),
            t("item/diamond_spear.png"), t("item/diamond_spear_in_hand.png")),
    DIAMOND_HELMET("diamond_helmet", "Helmet", Group.NETHERITE_ARMOUR, List.of(),
            t("item/diamond_helmet.png", "items/diamond_helmet.png"),
            region(0, 0, 64, 16, "entity/equipment/humanoid/diamond.png", "models/armor/diamond_layer_1.png")),
    DIAMOND_CHESTPLATE("diamond_chestplate", "Chestplate", Group.NETHERITE_ARMOUR, List.of(),
            t("item/diamond_chestplate.png", "items/diamond_chestplate.png"),
            region(16, 16, 40, 16, "entity/equipment/humanoid/diamond.png", "models/armor/diamond_layer_1.png")),
    DIAMOND_LEGGINGS("diamond_leggings", "Leggings", Group.NETHERITE_ARMOUR, List.of(),
            t("item/diamond_leggings.png", "items/diamond_leggings.png"),
            t("entity/equipment/humanoid_leggings/diamond.png", "models/armor/diamond_layer_2.png")),
    DIAMOND_BOOTS("diamond_boots", "Boots", Group.NETHERITE_ARMOUR, List.of(),
            t("item/diamond_boots.png", "items/diamond_boots.png"),
            region(0, 16, 16, 16, "entity/equipment/humanoid/diamond.png", "models/armor/diamond_layer_1.png")),
    /**
     * The INVENTORY group has no case in listKey, so GUI, HEARTS and HUNGER each keep their own id
     * as the list key.
     */
    GUI("gui", "GUI", Group.INVENTORY, List.of(),
            t("gui/container/inventory.png"), t("gui/sprites/hud/hotbar.png"),
            t("gui/sprites/hud/hotbar_selection.png"), t("gui/sprites/widget/button.png"),
            t("gui/sprites/widget/button_highlighted.png")),
    HEARTS("hearts", "Hearts", Group.INVENTORY, List.of(),
            t("gui/sprites/hud/heart/full.png"), t("gui/sprites/hud/heart/half.png"),
            t("gui/sprites/hud/heart/full_blinking.png"), t("gui/sprites/hud/heart/half_blinking.png"),
            t("gui/sprites/hud/heart/hardcore_full.png"), t("gui/sprites/hud/heart/hardcore_half.png"),
            t("gui/sprites/hud/heart/hardcore_full_blinking.png"),
            t("gui/sprites/hud/heart/hardcore_half_blinking.png")),
    HUNGER("hunger", "Hunger", Group.INVENTORY, List.of(),
            t("gui/sprites/hud/food_full.png"), t("gui/sprites/hud/food_half.png"));

    /** One file the pack can hold. Most have a single game path; some have older vanilla ones too. */
    public record Target(String path, List<String> aliases, int[] region) {
        /** Every place to look for an existing override, current path first. */
        public List<String> allPaths() {
            // For END_CRYSTAL's item texture this gives [item/end_crystal.png,
            // items/end_crystal.png]. A target with no aliases gives a one-element list.
            return Stream.concat(Stream.of(path), aliases.stream()).toList();
        }
    }

    /** Shorthand for a whole-file target with older names to migrate from. */
    private static Target t(String path, String... aliases) {
        // A null region marks a target that covers the whole file. With no aliases, List.of gives
        // an empty list.
        return new Target(path, List.of(aliases), null);
    }

    /** A texture that only covers part of the file, given as x, y, width, height. */
    private static Target region(int x, int y, int w, int h, String path, String... aliases) {
        // The array is ordered x, y, width, height, matching the argument order.
        return new Target(path, List.of(aliases), new int[] {x, y, w, h});
    }

    /**
     * The id is the byId lookup key, the source of material() through its prefix, and the default
     * for listKey and iconItemId.
     */
    public final String id;
    public final String displayName;
    public final Group group;
    public final List<String> models;
    public final List<Target> targets;

    Category(String id, String displayName, Group group, List<String> models, Target... targets) {
        this.id = id;
        this.displayName = displayName;
        this.group = group;
        this.models = models;
        // List.of turns the varargs array into an unmodifiable list, which is empty when no
        // targets are passed.
        this.targets = List.of(targets);
    }

    /** Which group this belongs to on the home screen. Diamond and netherite tools share one. */
    public String listKey() {
        // Example: DIAMOND_AXE has group NETHERITE_TOOLS and yields "netherite_tools"; GLOWSTONE
        // falls to the default and yields "glowstone".
        return switch (group) {
            case NETHERITE_TOOLS -> "netherite_tools";
            case NETHERITE_ARMOUR -> "netherite_armor";
            default -> id;
        };
    }

    /** Whether this has an icon we can draw ourselves. */
    public boolean drawable() {
        return switch (this) {
            case END_CRYSTAL, RESPAWN_ANCHOR, GLOWSTONE, COBWEB, TOTEM, OBSIDIAN, ENDER_PEARL,
                    GOLDEN_APPLE, FIRE, CROSSHAIR, MACE, GUI, HEARTS, HUNGER -> true;
            // Constants not listed are drawable only when their id has a diamond_ or netherite_
            // prefix. So NETHERITE_HELMET is true, while SHIELD, SKY and TOTEM_SIZE are false.
            default -> material() != null;
        };
    }

    /** The target on the worn-equipment texture, or null if there is none. */
    public Target wornTarget() {
        // Returns the first match in target order and checks only each current path, not its
        // aliases. For helmets this is the region target; for leggings it is the humanoid_leggings
        // file.
        for (Target target : targets) {
            if (target.path().startsWith("entity/equipment/")) return target;
        }
        return null;
    }

    /** The material named by the id, or null if it names none. */
    public String material() {
        // The check is a plain prefix test, so "netherite_spear" gives "netherite" and "mace"
        // gives null.
        if (id.startsWith("diamond_")) return "diamond";
        if (id.startsWith("netherite_")) return "netherite";
        return null;
    }

    /** The same piece in the other material, or this one if there is none. */
    public Category counterpart() {
        String material = material();
        if (material == null) return this;
        // Example: for "netherite_pickaxe", the first underscore is at index 9, the suffix is
        // "pickaxe", and the lookup is "diamond_pickaxe".
        Category other = byId((material.equals("diamond") ? "netherite_" : "diamond_") + id.substring(id.indexOf('_') + 1));
        // If byId finds no constant for the swapped name, the piece stands as its own counterpart.
        return other != null ? other : this;
    }

    /** The item to draw in the overview, since some categories are files rather than items. */
    public String iconItemId() {
        // These three constants are screen files rather than items, so they borrow an item id for
        // their icon; every other constant uses its own id.
        return switch (this) {
            case GUI -> "chest";
            case HEARTS -> "red_dye";
            case HUNGER -> "cooked_beef";
            default -> id;
        };
    }

    /**
     * Scans the constants in declaration order and returns the first with an equal id. An unknown
     * or null id gives null, because equals(null) is false.
     */
    public static Category byId(String id) {
        for (Category c : values()) {
            if (c.id.equals(id)) return c;
        }
        return null;
    }
}
