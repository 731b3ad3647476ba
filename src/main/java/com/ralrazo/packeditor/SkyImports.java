/*
 * Finds the sky assets in a user pack and copies those of the chosen pack into a target folder.
 * skyFile filters entry paths. files takes the matching entries and then reads each .json and
 * .properties definition, adding the PNGs it points to through references and addImage. selected
 * looks up the chosen pack by its preferred file name, and write copies everything files returns
 * under the given root.
 */
package com.ralrazo.packeditor;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

/**
 * Finds the sky/celestial files carried by a user pack and copies the selected
 * pack's ones into the staged pack. The pack list comes from {@link UserPacks}.
 */
public final class SkyImports {
    private SkyImports() {
    }

    public static boolean skyFile(String path) {
        // Matching runs on a lowercased copy, so "Assets/X/OptiFine/Sky/a.PNG" passes, while paths
        // with ".." or backslashes are rejected outright.
        String p = path.toLowerCase(Locale.ROOT);
        if (!p.startsWith("assets/") || p.contains("..") || p.contains("\\")) {
            return false;
        }
        return p.matches("assets/[^/]+/(optifine/sky|mcpatcher/sky|fabricskyboxes|celestial|skyboxify)/.+\\.(png|properties|json|mcmeta)")
                || p.matches("assets/minecraft/textures/environment/(end_sky|sun|moon_phases)\\.png(\\.mcmeta)?")
                || p.startsWith("assets/minecraft/textures/environment/celestial/");
    }

    public static boolean containsSky(ExternalPack pack) {
        return !pack.list(SkyImports::skyFile).isEmpty();
    }

    /** Sky definition files plus the PNGs they reference (OptiFine `source`, Fabric/Celestial ids). */
    public static Set<String> files(ExternalPack pack) {
        Set<String> files = new LinkedHashSet<>(pack.list(SkyImports::skyFile));
        // Iterates a snapshot because references and addImage add to files during the loop; newly
        // added images are not inspected again.
        for (String file : List.copyOf(files)) {
            try {
                if (file.endsWith(".json")) {
                    references(pack, JsonParser.parseString(new String(
                            pack.readFile(file), StandardCharsets.UTF_8)), files);
                } else if (file.endsWith(".properties")) {
                    Properties props = new Properties();
                    try (var in = new ByteArrayInputStream(pack.readFile(file))) {
                        props.load(in);
                    }
                    String source = props.getProperty("source");
                    if (source != null) {
                        // Resolves source against the definition's folder, e.g.
                        // "assets/minecraft/optifine/sky/world0/sky1.properties" with
                        // "./stars.png" gives "assets/minecraft/optifine/sky/world0/stars.png".
                        String rel = Path.of(file).getParent().resolve(source).normalize()
                                .toString().replace('\\', '/');
                        addImage(pack, rel, files);
                        // Also tries source as a path under assets/minecraft with a leading "~/"
                        // read as "optifine/"; addImage keeps only candidates the pack actually
                        // contains.
                        addImage(pack, "assets/minecraft/" + source.replaceFirst(
                                "^~/", "optifine/"), files);
                    }
                }
            } catch (Exception e) {
                // A definition that fails to parse is logged and skipped, and the remaining files
                // are still inspected.
                PackEditorClient.LOGGER.warn("Could not inspect sky definition {}", file, e);
            }
        }
        return files;
    }

    private static void references(ExternalPack pack, JsonElement element, Set<String> files)
            throws IOException {
        if (element.isJsonObject()) {
            for (var entry : element.getAsJsonObject().entrySet()) references(pack, entry.getValue(), files);
        } else if (element.isJsonArray()) {
            for (JsonElement value : element.getAsJsonArray()) references(pack, value, files);
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String value = element.getAsString();
            // Only id-shaped strings become candidates, e.g. "minecraft:sky/stars" gives
            // "assets/minecraft/textures/sky/stars.png", and a bare "sun" gives
            // "assets/minecraft/textures/sun.png".
            if (!value.matches("([a-z0-9_.-]+:)?[a-z0-9_./-]+")) return;
            String[] parts = value.contains(":") ? value.split(":", 2) : new String[]{"minecraft", value};
            String path = parts[1].startsWith("textures/") ? parts[1] : "textures/" + parts[1];
            addImage(pack, "assets/" + parts[0] + "/" + path
                    + (path.endsWith(".png") ? "" : ".png"), files);
        }
    }

    private static void addImage(ExternalPack pack, String path, Set<String> files)
            throws IOException {
        // Rejects anything that is not a lowercase PNG under assets, contains "..", or sits in GUI
        // textures, then adds the image and its .mcmeta only if present.
        if (!path.matches("assets/[a-z0-9_.-]+/[a-z0-9_./-]+\\.png")
                || path.contains("..") || path.contains("/textures/gui/")) return;
        if (pack.containsFile(path)) {
            files.add(path);
            if (pack.containsFile(path + ".mcmeta")) files.add(path + ".mcmeta");
        }
    }

    /** The selected imported sky pack, or null when none is chosen. */
    public static ExternalPack selected() {
        String name = PvpPreferences.sky();
        // An empty preference means no pack is chosen; otherwise the first scanned pack with that
        // file name wins.
        if (name.isEmpty()) return null;
        return UserPacks.scan().stream().filter(p -> p.fileName.equals(name)).findFirst().orElse(null);
    }

    public static int write(Path root) throws IOException {
        ExternalPack pack = selected();
        if (pack == null) return 0;
        int count = 0;
        Path base = root.toAbsolutePath().normalize();
        for (String file : files(pack)) {
            Path out = base.resolve(file).normalize();
            // Outputs that normalise outside the root are skipped.
            if (!out.startsWith(base)) continue;
            byte[] data = pack.readFile(file);
            // Entries whose contents can't be read are skipped and not counted in the returned
            // total.
            if (data == null) continue;
            Files.createDirectories(out.getParent());
            Files.write(out, data);
            count++;
        }
        return count;
    }
}
