package net.minecraft;

/** Stand-in for the game's SoundEvents (class_3417): the sounds the mod names. */
public final class class_3417 {
	public static final class_6880<class_3414> field_15015 = ref("ui.button.click");
	public static final class_6880<class_3414> field_15239 = ref("item.shield.break");
	public static final class_6880<class_3414> field_15152 = ref("entity.generic.explode");
	public static final class_3414 field_49785 = class_3414.method_47908(class_2960.method_60656("item.mace.smash_ground"));
	public static final class_3414 field_49924 = class_3414.method_47908(class_2960.method_60656("item.mace.smash_ground_heavy"));

	/**
	 * Builds each entry without registering it, unlike the game, which registers every sound
	 * event.
	 */
	private static class_6880<class_3414> ref(String id) {
		class_2960 i = class_2960.method_60656(id);
		return new class_6880<>(new class_5321<>(i), class_3414.method_47908(i));
	}
}
