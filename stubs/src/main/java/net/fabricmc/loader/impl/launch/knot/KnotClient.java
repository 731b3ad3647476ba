package net.fabricmc.loader.impl.launch.knot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipFile;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_442;

/** Stand-in for the loader's client start: finds the mods, runs their entry points, then starts, ticks and stops the client. */
public final class KnotClient {
	private static final List<ModContainer> LOADED = new ArrayList<>();
	private static final Map<String, List<Object>> ENTRYPOINTS = new HashMap<>();

	public static void main(String[] args) throws InterruptedException {
		class_310 client = start(args);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> stop(client)));
		long ticks = Long.parseLong(arg(args, "--ticks", "-1"));
		for (long i = 0; ticks < 0 || i < ticks; i++) {
			tick(client);
			Thread.sleep(50);
		}
		System.exit(0);
	}

	/** Starts the client afresh: --gameDir DIR (default "."). */
	public static class_310 start(String... args) {
		Path gameDir = Path.of(arg(args, "--gameDir", ".")).toAbsolutePath().normalize();
		try {
			Files.createDirectories(gameDir);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Event.resetAll();
		KeyBindingHelper.bindings().clear();
		EntityRendererRegistry.reset();
		ResourceManagerHelper.get(class_3264.field_14188).listeners().clear();
		ENTRYPOINTS.clear();
		FabricLoader.init(gameDir, findMods(gameDir));
		for (Object e : entrypoints("preLaunch")) ((PreLaunchEntrypoint) e).onPreLaunch();
		class_310 client = new class_310(gameDir);
		// Fabric runs every "main" entry point before the "client" ones; this stub never looks at
		// "main".
		for (Object e : entrypoints("client")) ((ClientModInitializer) e).onInitializeClient();
		entrypoints("modmenu");
		client.method_1521();
		for (var c : ClientLifecycleEvents.CLIENT_STARTED.callbacks()) c.onClientStarted(client);
		client.method_1507(new class_442());
		return client;
	}

	/** One client tick: the client's own work, then END_CLIENT_TICK. */
	public static void tick(class_310 client) {
		client.tick();
		for (var c : ClientTickEvents.END_CLIENT_TICK.callbacks()) c.onEndTick(client);
	}

	public static void stop(class_310 client) {
		for (var c : ClientLifecycleEvents.CLIENT_STOPPING.callbacks()) c.onClientStopping(client);
	}

	/** The entry point objects of one kind ("preLaunch", "client", "modmenu"), made once per start. */
	public static synchronized List<Object> entrypoints(String key) {
		return ENTRYPOINTS.computeIfAbsent(key, k -> {
			List<Object> out = new ArrayList<>();
			for (ModContainer mod : LOADED) {
				JsonObject points = mod.json().getAsJsonObject("entrypoints");
				if (points == null || !points.has(k)) continue;
				for (JsonElement e : points.getAsJsonArray(k)) {
					String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
					try {
						// Only a class name with a public no-argument constructor is accepted;
						// Fabric also takes "Class::member" forms and other language adapters,
						// which fail here.
						out.add(Class.forName(name).getDeclaredConstructor().newInstance());
					} catch (ReflectiveOperationException ex) {
						throw new IllegalStateException("Could not create entry point " + name, ex);
					}
				}
			}
			return Collections.unmodifiableList(out);
		});
	}

	/** Every fabric.mod.json on the class path (these are loaded), then those in <gameDir>/mods/*.jar. */
	private static Map<String, ModContainer> findMods(Path gameDir) {
		Map<String, ModContainer> mods = new LinkedHashMap<>();
		LOADED.clear();
		try {
			for (URL url : Collections.list(KnotClient.class.getClassLoader().getResources("fabric.mod.json"))) {
				String s = url.toString();
				Path origin = s.startsWith("jar:") ? Path.of(java.net.URI.create(s.substring(4, s.indexOf("!/"))))
						: Path.of(url.toURI()).getParent();
				try (InputStream in = url.openStream()) {
					ModContainer mod = new ModContainer(parse(in), origin);
					// Only class-path mods go into LOADED; jars in the mods folder are listed but
					// never loaded or started, nested jars are not searched, and no "depends"
					// entry is checked, all of which Fabric does.
					if (mods.putIfAbsent(mod.json().get("id").getAsString(), mod) == null) LOADED.add(mod);
				}
			}
			Path dir = gameDir.resolve("mods");
			if (Files.isDirectory(dir)) {
				try (Stream<Path> jars = Files.list(dir)) {
					for (Path jar : jars.filter(p -> p.toString().endsWith(".jar")).sorted().toList()) {
						try (ZipFile zip = new ZipFile(jar.toFile())) {
							var entry = zip.getEntry("fabric.mod.json");
							if (entry == null) continue;
							JsonObject json = parse(zip.getInputStream(entry));
							mods.putIfAbsent(json.get("id").getAsString(), new ModContainer(json, jar));
						}
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (java.net.URISyntaxException e) {
			throw new IllegalStateException(e);
		}
		return mods;
	}

	private static JsonObject parse(InputStream in) throws IOException {
		return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static String arg(String[] args, String name, String fallback) {
		for (int i = 0; i + 1 < args.length; i++) if (args[i].equals(name)) return args[i + 1];
		return fallback;
	}
}
