package com.ralrazo.packeditor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.fabricmc.loader.api.FabricLoader;

/**
 * A readable resource pack, either in the game's {@code resourcepacks} folder
 * or bundled with the editor. Read on demand straight off disk. Textures stay
 * in their vanilla paths (assets/minecraft/textures).
 */
public final class ExternalPack {

    public final String fileName;
    public final String displayName;

    private final Path path;            // directory for a folder pack, file for a zip
    private final String prefix;        // "" or the wrapper folder holding pack.mcmeta
    private final Map<String, String> zipEntries; // normalised entry path -> raw entry name, or null for folders

    private ExternalPack(Path path, String prefix, Map<String, String> zipEntries) {
        // Folder packs take their name from the directory and are never bundled.
        this(path, path.getFileName().toString(), prefix, zipEntries, false);
    }

    /**
     * Normalises a pack name for matching: strips colour codes, lower-cases,
     * drops the zip extension and every character that is not a letter or digit.
     */
    public static String key(String name) {
        // Removes § or õ together with the character after it. For example, "§aMy_Pack.zip"
        // becomes "mypack". Different file names can share a key.
        String n = name.replaceAll("[§õ].", "").toLowerCase(Locale.ROOT).trim();
        if (n.endsWith(".zip")) n = n.substring(0, n.length() - 4);
        StringBuilder sb = new StringBuilder();
        n.codePoints().filter(Character::isLetterOrDigit).forEach(sb::appendCodePoint);
        return sb.toString();
    }

    /** The file name normalised by {@link #key(String)}. */
    public final String key;

    /** Shipped inside the editor jar rather than found in the resourcepacks folder. */
    public final boolean bundled;

    public boolean userAdded;

    private ExternalPack(Path path, String fileName, String prefix, Map<String, String> zipEntries, boolean bundled) {
        this.bundled = bundled;
        this.path = path;
        this.fileName = fileName;
        this.displayName = cleanName(fileName);
        this.key = key(fileName);
        this.prefix = prefix;
        this.zipEntries = zipEntries;
    }

    /** Folder and zip packs in {@code dir}, sorted by name; zip indexes are cached. */
    public static List<ExternalPack> scan(Path dir) {
        List<ExternalPack> packs = new ArrayList<>();
        if (Files.isDirectory(dir)) {
            try (Stream<Path> children = Files.list(dir)) {
                // Sorting the paths gives a stable, name-ordered result on each scan.
                for (Path child : children.sorted().toList()) {
                    String name = child.getFileName().toString();
                    if (name.equals("AwerialsPackEditor")) continue; // ours, not the player's pack
                    try {
                        // A folder counts as a pack only when pack.mcmeta sits directly inside it.
                        if (Files.isDirectory(child) && Files.isRegularFile(child.resolve("pack.mcmeta"))) {
                            packs.add(new ExternalPack(child, "", null));
                        } else if (Files.isRegularFile(child) && name.toLowerCase().endsWith(".zip")) {
                            ExternalPack p = openZip(child);
                            // openZip returns null for a zip with no pack.mcmeta anywhere, and
                            // that zip is skipped.
                            if (p != null) packs.add(p);
                        }
                    } catch (Exception e) {
                        // One corrupt zip must never cost the rest of the scan.
                        PackEditorClient.LOGGER.warn("Skipping unreadable pack {}: {}", name, e.toString());
                    }
                }
            } catch (IOException e) {
                PackEditorClient.LOGGER.warn("Could not list resource packs", e);
            }
        }
        return packs;
    }

    /** The packs shipped as editor assets, one per folder under assets/awerialspackeditor/bundled/. */
    public static List<ExternalPack> bundled() {
        List<ExternalPack> packs = new ArrayList<>();
        FabricLoader.getInstance()
                .getModContainer("awerialspackeditor")
                .flatMap(mod -> mod.findPath("assets/awerialspackeditor/bundled"))
                .ifPresent(root -> {
                    try (Stream<Path> children = Files.list(root)) {
                        for (Path dir : children.sorted().toList()) {
                            if (!Files.isDirectory(dir)) continue;
                            // Strips any slash so the name and key hold only the folder name.
                            String name = dir.getFileName().toString().replace("/", "");
                            // Bundled packs are always folder-style, so reads go through Files on
                            // the mod's own path.
                            packs.add(new ExternalPack(dir, name, "", null, true));
                        }
                    } catch (IOException e) {
                        PackEditorClient.LOGGER.warn("Could not list bundled packs", e);
                    }
                });
        return packs;
    }

    /** Zip entry indexes, cached per path until the file's modification time or size changes. */
    private record Cached(long modified, long size, ExternalPack pack) {}
    /**
     * Entries are never removed. A zip that is not a pack is cached with a null pack, so it is not
     * re-read while it stays unchanged.
     */
    private static final Map<Path, Cached> ZIP_CACHE = new ConcurrentHashMap<>();

    private static ExternalPack openZip(Path zip) throws IOException {
        long modified = Files.getLastModifiedTime(zip).toMillis();
        long size = Files.size(zip);
        Cached cached = ZIP_CACHE.get(zip);
        // The cache is reused only when both the modification time and the size match.
        if (cached != null && cached.modified == modified && cached.size == size) return cached.pack;
        ExternalPack p = readZip(zip);
        ZIP_CACHE.put(zip, new Cached(modified, size, p));
        return p;
    }

    private static ExternalPack readZip(Path zip) throws IOException {
        Map<String, String> entries = new HashMap<>();
        String prefix = null;
        try (ZipFile zipFile = new ZipFile(zip.toFile())) {
            var all = zipFile.entries();
            while (all.hasMoreElements()) {
                String raw = all.nextElement().getName();
                // Backslashes are normalised for lookups, but the raw name is kept because
                // ZipFile.getEntry needs it unchanged.
                String n = raw.replace('\\', '/');
                entries.put(n, raw);
                // Matches "pack.mcmeta" only as a whole file name, so "mypack.mcmeta" does not
                // count. The shortest prefix wins, so a root pack.mcmeta ("") beats
                // "Wrapper/pack.mcmeta".
                if (n.endsWith("pack.mcmeta") && (n.equals("pack.mcmeta") || n.endsWith("/pack.mcmeta"))) {
                    String pre = n.substring(0, n.length() - "pack.mcmeta".length());
                    if (prefix == null || pre.length() < prefix.length()) prefix = pre;
                }
            }
        }
        return prefix == null ? null : new ExternalPack(zip, prefix, entries);
    }

    /** The texture path (after textures/) this pack covers, first in the order given, or null. */
    public String find(List<String> texturePaths) {
        // Returns the first path in the caller's order that this pack has.
        for (String p : texturePaths) if (has(rel(p))) return p;
        return null;
    }

    public byte[] readTexture(String texturePath) throws IOException {
        return read(rel(texturePath));
    }

    /** The pack's own .mcmeta sidecar - animation data travels with the texture. */
    public byte[] readTextureMeta(String texturePath) throws IOException {
        // The sidecar sits at the texture path plus ".mcmeta". The result is null when the pack
        // has none.
        String r = rel(texturePath) + ".mcmeta";
        return has(r) ? read(r) : null;
    }

    /** Pack-relative file paths matching {@code match}. */
    public List<String> list(Predicate<String> match) {
        List<String> out = new ArrayList<>();
        if (zipEntries != null) {
            for (String n : zipEntries.keySet()) {
                // Skips entries outside the wrapper folder as well as directory entries. Returned
                // paths are relative to the prefix.
                if (!n.startsWith(prefix) || n.endsWith("/")) continue;
                String rel = n.substring(prefix.length());
                if (match.test(rel)) out.add(rel);
            }
        } else {
            try (Stream<Path> walk = Files.walk(path)) {
                for (Path p : walk.filter(Files::isRegularFile).toList()) {
                    // Separators are normalised so folder paths match the same form as zip
                    // entries.
                    String rel = path.relativize(p).toString().replace('\\', '/');
                    if (match.test(rel)) out.add(rel);
                }
            } catch (IOException e) {
                PackEditorClient.LOGGER.warn("Could not list {}", fileName, e);
            }
        }
        return out;
    }

    /** {@code rel} is a file in this pack (pack-relative path, no ".." or leading "/"). */
    public boolean containsFile(String rel) {
        // Rejects any ".." and a leading "/" before the lookup.
        return !rel.contains("..") && !rel.startsWith("/") && has(rel);
    }

    public byte[] readFile(String rel) throws IOException {
        return has(rel) ? read(rel) : null;
    }

    public byte[] readAsset(String assetPath) throws IOException {
        String r = "assets/minecraft/" + assetPath;
        return has(r) ? read(r) : null;
    }

    private static String rel(String texturePath) {
        return "assets/minecraft/textures/" + texturePath;
    }

    private boolean has(String rel) {
        // Zip entries are keyed by their normalised path including the wrapper prefix.
        if (zipEntries != null) return zipEntries.containsKey(prefix + rel);
        return Files.isRegularFile(path.resolve(rel));
    }

    private byte[] read(String rel) throws IOException {
        if (zipEntries == null) return Files.readAllBytes(path.resolve(rel));
        // The zip is reopened on every read, so no handle stays open between calls.
        try (ZipFile zipFile = new ZipFile(path.toFile())) {
            String raw = zipEntries.get(prefix + rel);
            ZipEntry e = raw == null ? null : zipFile.getEntry(raw);
            // Returns null when the entry is no longer in the file.
            if (e == null) return null;
            try (InputStream in = zipFile.getInputStream(e)) {
                return in.readAllBytes();
            }
        }
    }

    /** Menu label from the file name: strip zip, colour codes, _, leading !. */
    private static String cleanName(String fileName) {
        String n = fileName;
        if (n.toLowerCase().endsWith(".zip")) n = n.substring(0, n.length() - 4);
        n = n.replaceAll("[§õ].", "").replace('_', ' ').trim();
        while (n.startsWith("!")) n = n.substring(1).trim();
        // When nothing is left, the raw file name is used as the label.
        return n.isEmpty() ? fileName : n;
    }
}
