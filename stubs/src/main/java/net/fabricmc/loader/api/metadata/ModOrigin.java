package net.fabricmc.loader.api.metadata;

import java.nio.file.Path;
import java.util.List;

/** Stand-in for the loader's mod origin: where the mod's fabric.mod.json was found. */
public interface ModOrigin {
	List<Path> getPaths();
}
