package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

/** Stand-in for the loader's mod metadata: the version from fabric.mod.json. */
public interface ModMetadata {
	Version getVersion();
}
