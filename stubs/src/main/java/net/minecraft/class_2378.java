package net.minecraft;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the game's Registry (class_2378): values by id, in registration order. */
public class class_2378<T> implements Iterable<T> {
	private final Map<class_2960, T> byId = new LinkedHashMap<>();
	private final Map<T, class_2960> ids = new LinkedHashMap<>();
	private final class_2960 defaultId;

	/** A registry whose misses give the value under defaultId (null: misses give null). */
	public class_2378(class_2960 defaultId) { this.defaultId = defaultId; }

	/** Host side: adds a value under its id. */
	public synchronized <V extends T> V register(class_2960 id, V value) {
		byId.put(id, value);
		ids.put(value, id);
		return value;
	}

	public synchronized class_2960 method_10221(T value) { return ids.get(value); }

	public synchronized T method_63535(class_2960 id) {
		T v = byId.get(id);
		return v != null || defaultId == null ? v : byId.get(defaultId);
	}

	@Override public synchronized Iterator<T> iterator() { return java.util.List.copyOf(byId.values()).iterator(); }
}
