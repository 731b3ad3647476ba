package net.fabricmc.fabric.api.resource;

import java.util.Collection;
import java.util.List;
import net.minecraft.class_2960;
import net.minecraft.class_3300;

/** Stand-in for the loader API's synchronous reload listener: run with the resource manager on each reload. */
public interface SimpleSynchronousResourceReloadListener {
	class_2960 getFabricId();

	default Collection<class_2960> getFabricDependencies() { return List.of(); }

	void method_14491(class_3300 manager);
}
