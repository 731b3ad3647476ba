package net.minecraft;

/** Stand-in for the game's PositionedSoundInstance (class_1109): a sound id and volume (pitch is not kept). */
public class class_1109 implements class_1113 {
	private final class_2960 id;
	private final float volume;

	public class_1109(class_2960 id, float volume) {
		this.id = id;
		this.volume = volume;
	}

	/** A UI sound. */
	public static class_1109 method_47978(class_6880<class_3414> sound, float pitch) { return new class_1109(sound.comp_349().comp_3319(), 0.25f); }

	/** A music track. */
	public static class_1109 method_4759(class_3414 sound) { return new class_1109(sound.comp_3319(), 1f); }

	@Override public class_2960 method_4775() { return id; }

	@Override public float method_4781() { return volume; }
}
