/*
 * Supplies the older enchantment glint PNG as bytes, trying in turn the in-memory copy, a file
 * cached on disk, the jars of installed game versions, and finally a background download that
 * pulls only that one entry out of a remote jar with HTTP range requests. Whichever source
 * succeeds goes through save, which sets the shared png field and writes the cache, so later calls
 * and later runs stop at the first step. get and ready search on the caller's thread, while
 * prepare keeps at most one download thread alive and await waits for it up to a time limit.
 */
package com.ralrazo.packeditor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

/**
 * The old enchantment glint texture. It is taken from an installed older game jar or, failing that,
 * range-downloaded from Mojang's 1.19 client jar, and cached in the config folder.
 */
public final class LegacyGlint {
	private LegacyGlint() {}

	private static final String ENTRY = "assets/minecraft/textures/misc/enchanted_item_glint.png";

	/** Installed versions whose jar is searched for the glint, in this order. */
	private static final String[] LOCAL_VERSIONS = {"1.19.2", "1.19.1", "1.19", "1.19.3", "1.18.2"};

	/** The 1.19 {@code client.jar} on Mojang's servers. */
	private static final String CLIENT_JAR =
			"https://piston-data.mojang.com/v1/objects/055b30d860ead928cba3849ba920c88b6950b654/client.jar";

	/**
	 * Volatile so a value set by the download thread is seen by get and await without locking;
	 * null until some source succeeds.
	 */
	private static volatile byte[] png;
	/**
	 * The last download thread started; prepare starts no new one while this one is alive.
	 */
	private static volatile Thread loading;

	private static Path cacheFile() {
		return FabricLoader.getInstance().getConfigDir().resolve("awerialspackeditor").resolve("legacy_glint.png");
	}

	/** The glint PNG, from the cache or this machine's own jar, cached on disk once found. {@code null} if neither has it. */
	public static byte[] get() {
		byte[] b = png;
		if (b != null) return b;
		try {
			// the copy saved by an earlier run, if there is one
			Path cache = cacheFile();
			// A cache hit is stored in png, so the file is read once per run; an unreadable cache
			// falls through to the local jars.
			if (Files.isRegularFile(cache)) return png = Files.readAllBytes(cache);
		} catch (IOException ignored) {}
		b = fromLocalJar();
		// When nothing is found, null is returned and the next call repeats the cache check and
		// the jar scan.
		if (b != null) save(b);
		return b;
	}

	/** True once the glint is available, from memory, the cache or a local jar. */
	public static boolean ready() {
		// Until the glint is found, each call repeats the whole disk and jar search in get.
		return get() != null;
	}

	/** Start getting the glint on a background thread, if we do not already have it. */
	public static synchronized void prepare() {
		// Synchronized so two callers can't both see no live thread and start two downloads; a
		// finished thread is replaced, which lets a failed download be tried again.
		if (ready() || loading != null && loading.isAlive()) return;
		loading = new Thread(LegacyGlint::download, "APE legacy glint");
		loading.setDaemon(true);
		loading.start();
	}

	/** Starts the download if needed and waits up to {@code ms} for it; the glint, or {@code null}. */
	public static byte[] await(long ms) {
		prepare();
		Thread t = loading;
		// join returns at once if the thread has ended; an interrupt is set again on this thread
		// rather than lost.
		if (t != null) try { t.join(ms); } catch (InterruptedException ignored) { Thread.currentThread().interrupt(); }
		return png;
	}

	private static byte[] fromLocalJar() {
		// The first version in LOCAL_VERSIONS order whose versions/<v>/<v>.jar holds the entry
		// wins.
		Path versions = class_310.method_1551().field_1697.toPath().resolve("versions");
		for (String v : LOCAL_VERSIONS) {
			Path jar = versions.resolve(v).resolve(v + ".jar");
			if (!Files.isRegularFile(jar)) continue;
			try (ZipFile zip = new ZipFile(jar.toFile())) {
				ZipEntry e = zip.getEntry(ENTRY);
				if (e == null) continue;
				try (InputStream in = zip.getInputStream(e)) { return in.readAllBytes(); }
			} catch (IOException ignored) { /* unreadable jar, on to the next version */ }
		}
		return null;
	}

	private static void save(byte[] b) {
		// Set before the disk write, so the glint is usable this run even if saving fails.
		png = b;
		try {
			Files.createDirectories(cacheFile().getParent());
			Files.write(cacheFile(), b);
		} catch (IOException e) {
			PackEditorClient.LOGGER.warn("Couldn't save the legacy glint: {}", e.toString());
		}
	}

	private static void download() {
		try {
			byte[] b = fetchEntry(CLIENT_JAR, ENTRY);
			// Checks the signature letters at bytes 1 to 3; anything else is not cached.
			if (b == null || b.length < 8 || b[1] != 'P' || b[2] != 'N' || b[3] != 'G') throw new IOException("not a png");
			save(b);
			PackEditorClient.LOGGER.info("Got the 1.19 enchantment glint from Mojang ({} bytes)", b.length);
		} catch (Exception e) {
			// png stays null here, so a later prepare may try again.
			PackEditorClient.LOGGER.warn("Couldn't get the 1.19 glint: {}", e.toString());
		}
	}

	private static final HttpClient HTTP = HttpClient.newBuilder()
			.connectTimeout(Duration.ofSeconds(10)).followRedirects(HttpClient.Redirect.NORMAL).build();

	/** One byte range, partial content or an error, never a body we did not ask for. */
	private static byte[] range(String url, String range) throws IOException, InterruptedException {
		HttpRequest req = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30))
				.header("Range", "bytes=" + range).build();
		HttpResponse<byte[]> r = HTTP.send(req, HttpResponse.BodyHandlers.ofByteArray());
		// A server that ignores Range and answers 200 with the whole jar is rejected instead of
		// being parsed as a fragment.
		if (r.statusCode() != 206) throw new IOException("HTTP " + r.statusCode());
		return r.body();
	}

	/**
	 * Pull one entry out of a zip sitting on a server with range requests: the end-of-directory record
	 * first, then the central directory, then the entry's local header and just its data.
	 */
	private static byte[] fetchEntry(String url, String name) throws IOException, InterruptedException {
		// the end of the file: a fixed record and its comment, never more than 64 KB
		byte[] tail = range(url, "-65557");
		ByteBuffer t = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
		int eocd = -1;
		// The suffix range asked for 65557 bytes, the 22-byte end record plus a comment of at most
		// 65535; scanning back from tail.length - 22, where a full record first fits, finds the
		// record nearest the end.
		for (int i = tail.length - 22; i >= 0; i--) if (t.getInt(i) == 0x06054b50) { eocd = i; break; }
		if (eocd < 0) throw new IOException("no zip directory");
		long cdSize = Integer.toUnsignedLong(t.getInt(eocd + 12));
		long cdOffset = Integer.toUnsignedLong(t.getInt(eocd + 16));

		// the central directory, searched for the one entry we want
		ByteBuffer cd = ByteBuffer.wrap(range(url, cdOffset + "-" + (cdOffset + cdSize - 1)))
				.order(ByteOrder.LITTLE_ENDIAN);
		byte[] want = name.getBytes(StandardCharsets.UTF_8);
		// Each directory record is 46 fixed bytes plus its name, extra field and comment; for
		// example a 52-byte name with 36 extra bytes and no comment moves p on by 134. The walk
		// stops at the buffer's end or at bytes without the record signature.
		for (int p = 0, n, extra, comment; p + 46 <= cd.limit() && cd.getInt(p) == 0x02014b50; p += 46 + n + extra + comment) {
			// Offset 10 holds the method, 20 and 24 the compressed and full sizes, 42 where the
			// local header starts.
			int method = Short.toUnsignedInt(cd.getShort(p + 10));
			long compSize = Integer.toUnsignedLong(cd.getInt(p + 20));
			long size = Integer.toUnsignedLong(cd.getInt(p + 24));
			n = Short.toUnsignedInt(cd.getShort(p + 28));
			extra = Short.toUnsignedInt(cd.getShort(p + 30));
			comment = Short.toUnsignedInt(cd.getShort(p + 32));
			long local = Integer.toUnsignedLong(cd.getInt(p + 42));
			if (n != want.length || !Arrays.equals(cd.array(), p + 46, p + 46 + n, want, 0, want.length)) continue;

			// the data sits behind its own local header
			ByteBuffer lh = ByteBuffer.wrap(range(url, local + "-" + (local + 29))).order(ByteOrder.LITTLE_ENDIAN);
			// The local header's name and extra lengths, at 26 and 28, can differ from the
			// directory's, so the data's start is computed from the 30 bytes fetched here.
			long data = local + 30 + Short.toUnsignedInt(lh.getShort(26)) + Short.toUnsignedInt(lh.getShort(28));
			byte[] raw = range(url, data + "-" + (data + compSize - 1));
			if (method == 0) return raw;
			// true selects raw deflate without a zlib header, the form zip entries use.
			Inflater inf = new Inflater(true);
			inf.setInput(raw);
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) size);
			byte[] buf = new byte[8192];
			try {
				while (!inf.finished()) {
					int w = inf.inflate(buf);
					// Stops when no progress is possible instead of looping forever on truncated
					// input; the bytes inflated so far are returned.
					if (w == 0 && (inf.needsInput() || inf.needsDictionary())) break;
					out.write(buf, 0, w);
				}
			} catch (DataFormatException e) { throw new IOException(e); }
			finally { inf.end(); }
			return out.toByteArray();
		}
		throw new IOException(name + " isn't in that jar");
	}
}
