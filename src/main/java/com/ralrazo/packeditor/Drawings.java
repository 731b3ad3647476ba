package com.ralrazo.packeditor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;

/**
 * Player-made drawings, stored per category as PNGs in the config folder. Parts,
 * worn layers and frame times sit beside the main image as name.part.png,
 * name.worn.png and name.anim.
 *
 * Names are kept to letters, digits, spaces, dashes and underscores so they behave
 * as file names everywhere.
 */
public final class Drawings {
    /** Longest name {@link #cleanName} keeps. */
    public static final int MAX_NAME = 24;
    private Drawings() {}

    static Path dir(Category c) {
        return FabricLoader.getInstance().getConfigDir().resolve("awerialspackeditor").resolve("drawings").resolve(c.id);
    }

    /** Keep a drawing name safe as a file name: letters, digits, spaces, dashes and
     *  underscores. Everything else is stripped. */
    public static String cleanName(String name) {
        // Example: "My/Cross.hair!" becomes "MyCrosshair". Dropping dots keeps a name from looking
        // like a part file.
        String n = name.replaceAll("[^A-Za-z0-9 _-]", "").trim();
        // Trimmed again so a cut at a space leaves no trailing space. The result can be empty.
        return n.length() > MAX_NAME ? n.substring(0, MAX_NAME).trim() : n;
    }

    /** Drawing names for a category, sorted, without the .png. */
    public static List<String> list(Category c) {
        List<String> names = new ArrayList<>();
        Path d = dir(c);
        if (!Files.isDirectory(d)) return names;
        try (Stream<Path> files = Files.list(d)) {
            // Sorted paths in one folder give drawings in name order.
            for (Path f : files.sorted().toList()) {
                String n = f.getFileName().toString();
                // Non-PNG files, such as .anim, are ignored.
                String base = n.endsWith(".png") ? n.substring(0, n.length() - 4) : null;
                // Parts and worn layers ("name.part.png") aren't drawings of their own.
                if (base != null && !base.contains(".")) names.add(base);
            }
        } catch (IOException e) {
            PackEditorClient.LOGGER.warn("Could not list drawings", e);
        }
        return names;
    }

    /** The drawing's main image, or null if none is saved. */
    public static class_1011 load(Category c, String name) throws IOException {
        Path f = dir(c).resolve(name + ".png");
        return Files.isRegularFile(f) ? class_1011.method_49277(Files.readAllBytes(f)) : null;
    }

    public static void save(Category c, String name, class_1011 img) throws IOException {
        Files.createDirectories(dir(c));
        img.method_4314(dir(c).resolve(name + ".png"));
    }

    /** The drawing's worn layer, or null if none is saved. */
    public static class_1011 loadWorn(Category c, String name) throws IOException {
        Path f = dir(c).resolve(name + ".worn.png");
        return Files.isRegularFile(f) ? class_1011.method_49277(Files.readAllBytes(f)) : null;
    }

    /** Save the worn layer, or delete it when {@code img} is null. */
    public static void saveWorn(Category c, String name, class_1011 img) throws IOException {
        Path f = dir(c).resolve(name + ".worn.png");
        if (img == null) {
            Files.deleteIfExists(f);
            return;
        }
        Files.createDirectories(dir(c));
        img.method_4314(f);
    }

    /** Ticks between the drawing's frames (0 = a still image). */
    public static int frameTime(Category c, String name) {
        return readFrameTime(dir(c).resolve(name + ".anim"));
    }

    public static void saveFrameTime(Category c, String name, int ticks) throws IOException {
        writeFrameTime(dir(c).resolve(name + ".anim"), ticks);
    }

    static int readFrameTime(Path f) {
        try {
            // Negative values read as 0; a missing or unparsable file also means a still image.
            return Files.isRegularFile(f) ? Math.max(0, Integer.parseInt(Files.readString(f).trim())) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    static void writeFrameTime(Path f, int ticks) throws IOException {
        // Zero or less deletes the file, so a still image leaves no .anim behind.
        if (ticks <= 0) {
            Files.deleteIfExists(f);
            return;
        }
        Files.createDirectories(f.getParent());
        Files.writeString(f, Integer.toString(ticks));
    }

    /** The .mcmeta for an animation strip with the given frame time. */
    public static byte[] animationMeta(int ticks) {
        // Example: ticks 2 gives {"animation": { "frametime": 2 }}.
        return ("{\n  \"animation\": { \"frametime\": " + ticks + " }\n}\n")
                .getBytes(StandardCharsets.UTF_8);
    }

    /** One named part of a drawing, or null if it isn't saved. */
    public static class_1011 loadPart(Category c, String name, String part) throws IOException {
        Path f = dir(c).resolve(name + "." + part + ".png");
        return Files.isRegularFile(f) ? class_1011.method_49277(Files.readAllBytes(f)) : null;
    }

    public static void savePart(Category c, String name, String part, class_1011 img) throws IOException {
        Files.createDirectories(dir(c));
        img.method_4314(dir(c).resolve(name + "." + part + ".png"));
    }

    /** Remove a drawing: its image and every file saved beside it. */
    public static void delete(Category c, String name) throws IOException {
        // The main image goes first, so a missing folder still returns quietly.
        Files.deleteIfExists(dir(c).resolve(name + ".png"));
        if (!Files.isDirectory(dir(c))) return;
        try (var files = Files.list(dir(c))) {
            for (Path f : files.toList())
                if (f.getFileName().toString().startsWith(name + "."))
                    Files.deleteIfExists(f);
        }
    }
}
