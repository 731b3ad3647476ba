package net.minecraft;

/** Stand-in for the game's KeyBinding (class_304): its key and category; presses are counted until read. */
public class class_304 {
	private final String translationKey;
	private final class_3675.class_306 key;
	private final class_11900 category;
	private int presses;

	public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
		this.translationKey = translationKey;
		this.key = new class_3675.class_306(type, code);
		this.category = category;
	}

	/** Whether it was pressed; each call uses up one press. */
	public boolean method_1436() {
		if (presses == 0) return false;
		presses--;
		return true;
	}

	/** Host side: the key it is bound to. */
	public class_3675.class_306 boundKey() { return key; }

	/** Host side: the translation key. */
	public String translationKey() { return translationKey; }

	/** Host side: one press of the key. */
	public void press() { presses++; }

	/** A key-binding category. */
	public record class_11900(class_2960 id) {
		public static class_11900 method_74698(class_2960 id) { return new class_11900(id); }
	}
}
