package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/** Stand-in for the game's ResourcePackManager (class_3283): "vanilla" and the packs in the resourcepacks folder
 * ("file/<name>": folders with a pack.mcmeta, and zips); enabling puts a pack on top. */
public class class_3283 {
	private final Path dir;
	private final class_315 options;
	private final List<String> available = new ArrayList<>();
	private final List<String> enabled = new ArrayList<>();

	public class_3283(Path dir, class_315 options) {
		this.dir = dir;
		this.options = options;
	}

	/** Rescans the folder; the enabled list starts from the options' one. */
	public void method_14445() {
		available.clear();
		available.add("vanilla");
		if (Files.isDirectory(dir)) {
			try (Stream<Path> s = Files.list(dir)) {
				for (Path p : s.sorted().toList()) {
					String n = p.getFileName().toString();
					if (Files.isRegularFile(p.resolve("pack.mcmeta")) || n.endsWith(".zip") && Files.isRegularFile(p)) available.add("file/" + n);
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		enabled.clear();
		for (String id : options.field_1887) if (available.contains(id)) enabled.add(id);
	}

	public boolean method_49427(String id) {
		if (!available.contains(id) || enabled.contains(id)) return false;
		return enabled.add(id);
	}

	public boolean method_49428(String id) { return enabled.remove(id); }

	/** Host side: the enabled pack ids, bottom first. */
	public List<String> enabledIds() { return List.copyOf(enabled); }
}
