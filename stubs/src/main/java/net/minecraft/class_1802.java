/*
 * Only the items named here exist, each built from an id, a block-item flag and a durability, and
 * they are registered at class load, whereas the game registers every item with its full settings.
 * Some of these items stand for icons whose item the code leaves open.
 */
package net.minecraft;

/** Stand-in for the game's Items (class_1802): the items the mod names, registered with their ids. */
public final class class_1802 {
	public static final class_1792 field_8162 = item("air", false, 0);
	public static final class_1792 field_8288 = item("totem_of_undying", false, 0);
	public static final class_1792 field_8301 = item("end_crystal", false, 0);
	public static final class_1792 field_23141 = item("respawn_anchor", true, 0);
	public static final class_1792 field_8801 = item("glowstone", true, 0);
	public static final class_1792 field_8786 = item("cobweb", true, 0);
	public static final class_1792 field_8281 = item("obsidian", true, 0);
	public static final class_1792 field_8634 = item("ender_pearl", false, 0);
	public static final class_1792 field_8463 = item("golden_apple", false, 0);
	public static final class_1792 field_8255 = item("shield", false, 336);
	public static final class_1792 field_22022 = item("netherite_sword", false, 2031);
	public static final class_1792 field_22028 = item("netherite_chestplate", false, 592);
	public static final class_1792 field_49814 = item("mace", false, 500);
	public static final class_1792 field_8407 = item("paper", false, 0);
	public static final class_1792 field_49098 = item("wind_charge", false, 0);
	// Icons whose item the code leaves open; ids chosen after the labels they stand for.
	public static final class_1792 field_8884 = item("flint_and_steel", false, 64);
	public static final class_1792 field_8270 = item("grass_block", true, 0);
	public static final class_1792 field_22420 = item("target", true, 0);
	public static final class_1792 field_8106 = item("chest", true, 0);
	public static final class_1792 field_8598 = item("enchanted_book", false, 0);
	public static final class_1792 field_8869 = item("sunflower", true, 0);
	public static final class_1792 field_8674 = item("writable_book", false, 0);
	public static final class_1792 field_8143 = item("apple", false, 0);
	public static final class_1792 field_8557 = item("clock", false, 0);
	public static final class_1792 field_8833 = item("elytra", false, 432);
	public static final class_1792 field_17519 = item("carved_pumpkin", true, 0);
	public static final class_1792 field_8183 = item("blaze_powder", false, 0);
	public static final class_1792 field_8639 = item("firework_rocket", false, 0);
	public static final class_1792 field_8694 = item("armor_stand", false, 0);
	public static final class_1792 field_8643 = item("note_block", true, 0);

	private static class_1792 item(String id, boolean block, int maxDamage) {
		return class_7923.field_41178.register(class_2960.method_60656(id), new class_1792(block, maxDamage));
	}
}
