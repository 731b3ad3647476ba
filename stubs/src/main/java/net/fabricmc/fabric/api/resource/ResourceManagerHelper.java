package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_3264;

/** Stand-in for the loader API's reload-listener registry (client resources only). */
public final class ResourceManagerHelper {
	private static final ResourceManagerHelper CLIENT = new ResourceManagerHelper();
	private final List<SimpleSynchronousResourceReloadListener> listeners = new ArrayList<>();

	/**
	 * The type is ignored; Fabric keeps a separate helper per resource type.
	 */
	public static ResourceManagerHelper get(class_3264 type) { return CLIENT; }

	public void registerReloadListener(SimpleSynchronousResourceReloadListener listener) { listeners.add(listener); }

	/** Host side: the listeners in registration order; cleared by a new start. */
	public List<SimpleSynchronousResourceReloadListener> listeners() { return listeners; }
}
