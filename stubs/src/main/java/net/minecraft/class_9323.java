package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the game's ComponentMap (class_9323): values by component type. */
public class class_9323 {
	private final Map<class_9331<?>, Object> values;

	private class_9323(Map<class_9331<?>, Object> values) { this.values = values; }

	@SuppressWarnings("unchecked")
	public <T> T method_58694(class_9331<T> type) { return (T) values.get(type); }

	public static Builder method_57827() { return new Builder(); }

	/** Builds a map. */
	public static class Builder {
		private final Map<class_9331<?>, Object> values = new HashMap<>();

		public Builder method_57839(class_9323 map) {
			values.putAll(map.values);
			return this;
		}

		public <T> Builder method_57840(class_9331<T> type, T value) {
			// Stores a null value too; the game's builder removes the type instead.
			values.put(type, value);
			return this;
		}

		public class_9323 method_57838() { return new class_9323(new HashMap<>(values)); }
	}
}
