package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

/** Stand-in for the game's DefaultResourcePack (class_3268): the game's own assets, read from a folder
 * (<gameDir>/vanilla/, standing in for the game jar). */
public class class_3268 {
	private final Path root;

	public class_3268(Path root) { this.root = root; }

	/** The resource, or null when it is not there. */
	public class_7367<InputStream> method_14405(class_3264 type, class_2960 id) {
		Path f = root.resolve(type.directory).resolve(id.method_12836()).resolve(id.method_12832());
		return Files.isRegularFile(f) ? () -> Files.newInputStream(f) : null;
	}

	/** Every resource under prefix in the namespace. */
	public void method_14408(class_3264 type, String namespace, String prefix, BiConsumer<class_2960, class_7367<InputStream>> out) {
		Path base = root.resolve(type.directory).resolve(namespace);
		if (!Files.isDirectory(base.resolve(prefix))) return;
		try (Stream<Path> files = Files.walk(base.resolve(prefix))) {
			for (Path f : files.filter(Files::isRegularFile).sorted().toList()) {
				out.accept(class_2960.method_60655(namespace, base.relativize(f).toString().replace('\\', '/')), () -> Files.newInputStream(f));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
