package net.minecraft;

/** Stand-in for the game's SystemToast (class_370): showing one does nothing. */
public class class_370 {
	public static void method_27024(class_374 manager, class_9037 type, class_2561 title, class_2561 description) {}

	/** Toast kinds. */
	public static class class_9037 {
		public static final class_9037 field_47588 = new class_9037();
	}
}
