package net.minecraft;

/** Stand-in for the game's InputUtil (class_3675): keys as a type and a code. */
public final class class_3675 {
	public static class_306 method_15985(class_11908 input) { return new class_306(class_307.field_1668, input.comp_4795()); }

	/** A key. */
	public record class_306(class_307 type, int code) {}

	/** Key types. */
	public enum class_307 {
		/** a keyboard key */ field_1668
	}
}
