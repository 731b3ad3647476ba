package net.minecraft;

import java.io.File;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;

/** Stand-in for the game's MinecraftClient (class_310): its game folder, options, screen, packs, resources,
 * sounds and the tasks queued for its thread. */
public class class_310 implements Executor {
	private static class_310 instance;
	public final File field_1697;
	public final class_315 field_1690 = new class_315();
	public final class_329 field_1705 = new class_329();
	public final class_327 field_1772 = new class_327();
	public final class_312 field_1729 = new class_312();
	public final class_309 field_1774 = new class_309();
	public class_437 field_1755;
	public class_638 field_1687;
	public class_746 field_1724;
	public class_239 field_1765;
	/** Host side: the connection (null when not in a world) and the server entry (null in single player). */
	public class_634 connection;
	public class_642 server;
	private final class_1041 window = new class_1041();
	private final class_3268 vanilla;
	private final class_3283 packs;
	private final class_3300 resources = new class_3300(this);
	private final class_1060 textures = new class_1060();
	private final class_1144 sounds = new class_1144();
	private final class_320 session = new class_320();
	private final class_374 toasts = new class_374();
	private final class_7853 keys = new class_7853();
	/**
	 * Every task waits here for tick(), even one queued from the client thread, which the game
	 * would run at once.
	 */
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private final Thread thread = Thread.currentThread();

	/** Host side: the client of the game folder; it becomes the instance. */
	public class_310(Path gameDir) {
		field_1697 = gameDir.toFile();
		vanilla = new class_3268(gameDir.resolve("vanilla"));
		packs = new class_3283(method_1479(), field_1690);
		instance = this;
	}

	public static class_310 method_1551() { return instance; }

	public Path method_1479() { return field_1697.toPath().resolve("resourcepacks"); }

	public class_3283 method_1520() { return packs; }

	public class_3268 method_45573() { return vanilla; }

	public class_3300 method_1478() { return resources; }

	public class_1060 method_1531() { return textures; }

	public class_1144 method_1483() { return sounds; }

	public class_320 method_1548() { return session; }

	public class_1041 method_22683() { return window; }

	public class_374 method_1566() { return toasts; }

	public class_7853 method_43590() { return keys; }

	public class_634 method_1562() { return connection; }

	public class_642 method_1558() { return server; }

	/**
	 * Always false here; the game reports true while a single-player server runs.
	 */
	public boolean method_1542() { return false; }

	/**
	 * Always null here; the game gives the loading overlay while one is shown.
	 */
	public class_4071 method_18506() { return null; }

	public boolean method_18854() { return Thread.currentThread() == thread; }

	/** Reloads the resources: runs every registered reload listener in order. */
	public CompletableFuture<Void> method_1521() {
		// Runs every listener at once on the calling thread and returns a finished future; the
		// game reloads in stages in the background.
		for (SimpleSynchronousResourceReloadListener l : ResourceManagerHelper.get(class_3264.field_14188).listeners()) {
			l.method_14491(resources);
		}
		return CompletableFuture.completedFuture(null);
	}

	/** Shows a screen (null: none): the old one is removed, the new one is set up, then AFTER_INIT fires. */
	public void method_1507(class_437 screen) {
		if (field_1755 != null) field_1755.method_25432();
		field_1755 = screen;
		if (screen == null) return;
		int w = window.method_4486(), h = window.method_4502();
		screen.init(this, w, h);
		for (ScreenEvents.AfterInit c : ScreenEvents.AFTER_INIT.callbacks()) c.afterInit(this, screen, w, h);
	}

	/** Queues a task for the client thread; the next tick runs it. */
	@Override public void execute(Runnable task) { tasks.add(task); }

	/** Host side: one tick of the client's own work: the queued tasks, then the world's time. */
	public void tick() {
		for (Runnable r; (r = tasks.poll()) != null; ) r.run();
		if (field_1687 != null) field_1687.time++;
	}
}
