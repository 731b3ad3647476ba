package com.ralrazo.packeditor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Mirrors the Pack Editor config files and its config folder to a shared folder in your home
 * directory (or the one the awerialspackeditor.shared property names), so the setup follows you
 * from one install to another.
 *
 * <p>A stamp file in each folder records the last sync time. Pulling only takes the shared setup
 * when it was synced after this one or this install has none yet; pushing copies this setup over
 * and stamps both sides.
 */
public final class ConfigSync {
    private ConfigSync() {}

    private static final String ID = "awerialspackeditor";
    private static final List<String> FILES = List.of(
            "awerialspackeditor.json",
            "awerialspackeditor_effects.json",
            "awerialspackeditor_configs.json",
            "awerialspackeditor_stats.json");
    /**
     * The stamp holds the last sync time in milliseconds, written by writeStamp.
     */
    private static final String STAMP = ID + "_synced.txt";

    private static Path shared() {
        String override = System.getProperty("awerialspackeditor.shared");
        // With no override, the shared folder is .awerialspackeditor in the user's home directory.
        return override != null ? Path.of(override) : Path.of(System.getProperty("user.home")).resolve("." + ID);
    }

    /** True in a development environment with no shared folder set: syncing is off there so test
     *  runs don't touch real settings. Set the property to test the sync on purpose. */
    private static boolean devWithoutTestFolder() {
        return FabricLoader.getInstance().isDevelopmentEnvironment()
                && System.getProperty("awerialspackeditor.shared") == null;
    }

    private static Path local() {
        return FabricLoader.getInstance().getConfigDir();
    }

    /** The last-sync time recorded in a folder, 0 if it was never synced. */
    private static long stamp(Path dir) {
        try {
            Path stamp = dir.resolve(STAMP);
            // A missing, unreadable or non-numeric stamp counts as 0, meaning never synced.
            return Files.isRegularFile(stamp) ? Long.parseLong(Files.readString(stamp).trim()) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Record the given time as the last-sync time of a folder. */
    private static void writeStamp(Path dir, long when) throws IOException {
        Files.createDirectories(dir);
        Files.writeString(dir.resolve(STAMP), Long.toString(when));
    }

    /**
     * Adopt the shared setup if it was synced after this one, or if this install has none yet.
     * Does nothing when this install is at least as new.
     * @return true when it took the shared setup, so config needs reloading
     */
    public static boolean pull() {
        if (devWithoutTestFolder()) return false;
        try {
            Path from = shared();
            Path to = local();
            // The first config file marks that a setup exists; without it in the shared folder
            // there is nothing to take.
            if (!Files.isRegularFile(from.resolve(FILES.get(0)))) return false;
            long theirs = stamp(from);
            long ours = stamp(to);
            boolean fresh = !Files.isRegularFile(to.resolve(FILES.get(0)));
            // A fresh install takes the shared setup even when both stamps are 0. Otherwise the
            // shared stamp must be strictly newer.
            if (!fresh && theirs <= ours) return false;
            mirror(from, to);
            // Copying their stamp rather than the current time lets a push from another install
            // still win later.
            writeStamp(to, theirs); // we now match theirs exactly
            PackEditorClient.LOGGER.info("Took your Pack Editor setup from {} (newer than this install's)", from);
            return true;
        } catch (Exception e) {
            PackEditorClient.LOGGER.warn("Couldn't take the shared Pack Editor setup", e);
            return false;
        }
    }

    /** Copy this install's setup to the shared folder and stamp both sides with the current time. */
    public static synchronized void push() {
        if (devWithoutTestFolder()) return;
        try {
            Path from = local();
            Path to = shared();
            if (!Files.isRegularFile(from.resolve(FILES.get(0)))) return;
            mirror(from, to);
            // Both sides get the same value, so a following pull sees theirs <= ours and does
            // nothing.
            long now = System.currentTimeMillis();
            writeStamp(to, now);
            writeStamp(from, now); // we now match the shared one exactly
        } catch (Exception e) {
            PackEditorClient.LOGGER.warn("Couldn't share the Pack Editor setup", e);
        }
    }

    /** Make {@code to} match {@code from}: copy the config files that changed, and mirror the config
     *  folder, deleting what the origin no longer has. */
    private static void mirror(Path from, Path to) throws IOException {
        Files.createDirectories(to);
        for (String name : FILES) {
            Path source = from.resolve(name);
            Path target = to.resolve(name);
            // Top-level config files missing at the origin are left in place at the destination;
            // only the folder is mirrored with deletions.
            if (Files.isRegularFile(source)) copyIfChanged(source, target);
        }
        Path folder = from.resolve(ID);
        if (Files.isDirectory(folder)) {
            Path folderTo = to.resolve(ID);
            try (Stream<Path> walk = Files.walk(folder)) {
                for (Path source : walk.filter(Files::isRegularFile).toList()) {
                    // The relative part is joined as a string so it resolves against the
                    // destination root even if the two paths differ in type.
                    Path target = folderTo.resolve(folder.relativize(source).toString());
                    copyIfChanged(source, target);
                }
            }
            if (Files.isDirectory(folderTo)) {
                try (Stream<Path> walk = Files.walk(folderTo)) {
                    // Deepest paths first, so folders are empty by the time they are deleted.
                    for (Path target : walk.sorted(Comparator.reverseOrder()).toList()) {
                        // The destination root relativizes to an empty path, which resolves to the
                        // origin folder itself. That folder exists, so the root is never deleted.
                        Path source = folder.resolve(folderTo.relativize(target).toString());
                        if (!Files.exists(source)) Files.delete(target);
                    }
                }
            }
        }
    }

    private static void copyIfChanged(Path source, Path target) throws IOException {
        // Equal size and modification time count as unchanged. COPY_ATTRIBUTES carries the time
        // across, so a copied file is skipped next time.
        if (Files.isRegularFile(target)
                && Files.size(source) == Files.size(target)
                && Files.getLastModifiedTime(source).equals(Files.getLastModifiedTime(target))) {
            return;
        }
        Files.createDirectories(target.getParent());
        Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
    }
}
