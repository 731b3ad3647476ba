package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

/** Stand-in for the loader's FabricLoader: the game folder, its config folder and the mods found at start. */
public final class FabricLoader {
	private static FabricLoader instance;
	private final Path gameDir;
	private final Map<String, ModContainer> mods;

	private FabricLoader(Path gameDir, Map<String, ModContainer> mods) {
		this.gameDir = gameDir;
		this.mods = mods;
	}

	/** Host side: set by the start with the --gameDir folder and the mods found. */
	public static void init(Path gameDir, Map<String, ModContainer> mods) { instance = new FabricLoader(gameDir, mods); }

	public static FabricLoader getInstance() { return instance; }

	public Path getGameDir() { return gameDir; }

	public Path getConfigDir() {
		Path dir = gameDir.resolve("config");
		try {
			return Files.createDirectories(dir);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public boolean isModLoaded(String id) {
		// Only "minecraft" and "fabricloader" count as loaded without a container, and
		// getModContainer gives empty for them; in Fabric these are real containers.
		return mods.containsKey(id) || id.equals("minecraft") || id.equals("fabricloader");
	}

	public boolean isDevelopmentEnvironment() { return Boolean.getBoolean("fabric.development"); }

	public Optional<ModContainer> getModContainer(String id) { return Optional.ofNullable(mods.get(id)); }
}
