package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the loader API's Event: keeps its callbacks for the host to run. */
public final class Event<T> {
	private static final List<Event<?>> ALL = new ArrayList<>();
	private final List<T> callbacks = new ArrayList<>();

	public Event() { ALL.add(this); }

	public void register(T callback) { callbacks.add(callback); }

	/** Host side: the callbacks in registration order. */
	public List<T> callbacks() { return List.copyOf(callbacks); }

	/** Host side: forgets every registered callback (a new start). */
	public static void resetAll() { for (Event<?> e : ALL) e.callbacks.clear(); }
}
