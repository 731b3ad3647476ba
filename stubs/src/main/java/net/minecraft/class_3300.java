package net.minecraft;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Stand-in for the game's ResourceManager (class_3300): the enabled packs ("file/<name>"), top first, over the game's assets. */
public class class_3300 {
	private final class_310 client;

	public class_3300(class_310 client) { this.client = client; }

	public Optional<class_3298> method_14486(class_2960 id) {
		// The options' pack list is read at every lookup, while Minecraft's manager sees a change
		// only after a reload.
		List<String> packs = client.field_1690.field_1887;
		for (int i = packs.size() - 1; i >= 0; i--) {
			if (!packs.get(i).startsWith("file/")) continue;
			class_7367<InputStream> in = open(client.method_1479().resolve(packs.get(i).substring(5)), id);
			if (in != null) return Optional.of(new class_3298(in));
		}
		class_7367<InputStream> in = client.method_45573().method_14405(class_3264.field_14188, id);
		return in == null ? Optional.empty() : Optional.of(new class_3298(in));
	}

	private static class_7367<InputStream> open(Path pack, class_2960 id) {
		String name = "assets/" + id.method_12836() + "/" + id.method_12832();
		if (Files.isDirectory(pack)) {
			Path f = pack.resolve(name);
			return Files.isRegularFile(f) ? () -> Files.newInputStream(f) : null;
		}
		if (!Files.isRegularFile(pack)) return null;
		try (ZipFile zip = new ZipFile(pack.toFile())) {
			ZipEntry e = zip.getEntry(name);
			if (e == null) return null;
			byte[] bytes = zip.getInputStream(e).readAllBytes();
			return () -> new ByteArrayInputStream(bytes);
		} catch (IOException e) {
			return null;
		}
	}
}
