package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

/** Stand-in for the loader's ModContainer: a fabric.mod.json and the jar or folder it came from. */
public final class ModContainer {
	private final JsonObject json;
	private final Path origin;
	private FileSystem jar;

	public ModContainer(JsonObject json, Path origin) {
		this.json = json;
		this.origin = origin;
	}

	/** The parsed fabric.mod.json (host side). */
	public JsonObject json() { return json; }

	public ModMetadata getMetadata() {
		// A missing version gives "0" here, where Fabric rejects a fabric.mod.json without one.
		String v = json.has("version") ? json.get("version").getAsString() : "0";
		return () -> () -> v;
	}

	public ModOrigin getOrigin() { return () -> List.of(origin); }

	/** A file inside the mod, if it is there. */
	public synchronized Optional<Path> findPath(String file) {
		Path root = origin;
		if (!Files.isDirectory(origin)) {
			try {
				if (jar == null) jar = FileSystems.newFileSystem(origin);
			} catch (IOException e) {
				return Optional.empty();
			}
			root = jar.getPath("/");
		}
		Path p = root.resolve(file);
		return Files.exists(p) ? Optional.of(p) : Optional.empty();
	}
}
