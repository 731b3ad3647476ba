package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_1299;
import net.minecraft.class_5617;
import net.minecraft.class_897;

/** Stand-in for the loader API's entity-renderer registry: keeps the factories the host creates renderers from. */
public final class EntityRendererRegistry {
	private static final Map<class_1299<?>, class_5617<?>> FACTORIES = new HashMap<>();

	public static <E> void register(class_1299<? extends E> type, class_5617<E> factory) { FACTORIES.put(type, factory); }

	/** Host side: the renderer the host would create now for this entity type, or null. */
	public static class_897<?, ?> create(class_1299<?> type, class_5617.class_5618 ctx) {
		class_5617<?> f = FACTORIES.get(type);
		return f == null ? null : f.create(ctx);
	}

	/** Host side: forgets every factory (a new start). */
	public static void reset() { FACTORIES.clear(); }
}
