package net.minecraft;

import java.util.function.Supplier;

/** Stand-in for the game's EntityType (class_1299): makes its entities. */
public class class_1299<T> {
	public static final class_1299<class_1538> field_6112 = new class_1299<>(class_1538::new);
	public static final class_1299<class_9236> field_47243 = new class_1299<>(class_9236::new);
	private final Supplier<T> factory;

	public class_1299(Supplier<T> factory) { this.factory = factory; }

	/**
	 * Ignores the world and reason, unlike the game.
	 */
	public T method_5883(class_638 world, class_3730 reason) { return factory.get(); }
}
