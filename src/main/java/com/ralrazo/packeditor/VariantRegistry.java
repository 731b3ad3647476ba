package com.ralrazo.packeditor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.class_310;

/**
 * Combines variants from every source — the Vanilla baseline, crosshair presets,
 * resource packs, recolours, styles and drawings — per category, and caches them
 * until the pack folders change.
 */
public final class VariantRegistry {

    /**
     * The map is built once per scan and replaced whole, never edited in place.
     */
    private static Map<Category, List<Variant>> cached;
    private static String cachedSignature;
    private static int generation;

    private VariantRegistry() {}

    /** The current set of variants, rescanned only when something changed. */
    public static synchronized Map<Category, List<Variant>> get() {
        // The signature is recomputed on every call, which lists both pack folders each time.
        String sig = signature();
        if (cached == null || !sig.equals(cachedSignature)) {
            cached = scan();
            cachedSignature = sig;
            // generation changes exactly when the lists are rebuilt. Callers can compare it to
            // learn that earlier lists are stale.
            generation++;
        }
        return cached;
    }

    /** Force the next {@link #get()} to rebuild the lists. */
    public static synchronized void invalidate() {
        // This rescans on the next get() even if the folders are unchanged, and that rebuild also
        // bumps generation.
        cached = null;
    }

    /** Bumps every time the variant lists are rebuilt. */
    public static synchronized int generation() {
        return generation;
    }

    /** A cheap fingerprint of the resource pack and user pack folders' contents. */
    private static String signature() {
        StringBuilder sb = new StringBuilder();
        // A missing folder adds nothing to the signature.
        for (Path dir : List.of(class_310.method_1551().method_1479(), UserPacks.dir())) {
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> s = Files.list(dir)) {
                // Sorting keeps the signature independent of listing order.
                for (Path p : s.sorted().toList()) {
                    String name = p.getFileName().toString();
                    // Changes to this entry never trigger a rescan.
                    if (name.equals(PackBuilder.FOLDER)) continue;
                    // Folders count as size 0. Edits inside a folder pack show only if they change
                    // the folder's own timestamp.
                    sb.append(name).append(':')
                      .append(Files.getLastModifiedTime(p).toMillis()).append(':')
                      .append(Files.isRegularFile(p) ? Files.size(p) : 0L).append('|');
                }
            } catch (IOException e) {
                // A folder that keeps failing gives the same "?" each time, so it does not force a
                // rescan on every call.
                sb.append("?");
            }
        }
        return sb.toString();
    }

    /**
     * Loads the variant lists and item textures on a low-priority background
     * thread so later screens don't have to.
     */
    public static void warmUp() {
        Thread t = new Thread(() -> {
            try {
                get();
                ItemTextures.all();
                ItemTextures.searchNames();
            } catch (Throwable e) {
                PackEditorClient.LOGGER.warn("Editor warm-up failed: {}", e.toString());
            }
        }, "APE warm-up");
        // As a daemon, the thread never keeps the game from exiting. Any failure is only logged.
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    public static Map<Category, List<Variant>> scan() {
        // This order (bundled, user, then game packs) decides which pack wins when keys repeat,
        // before sorting reorders them.
        List<ExternalPack> packs = new ArrayList<>(ExternalPack.bundled());
        packs.addAll(UserPacks.scan());
        packs.addAll(ExternalPack.scan(class_310.method_1551().method_1479()));

        // The pack that supplies the classic glint, if present.
        Variant.classicGlintPack = packs.stream()
                .filter(pk -> pk.key.equals(ExternalPack.key("Classic Glint")))
                .findFirst().orElse(null);

        // The Vanilla+ crystal pack, if present, lends its item icon to Aqua+.
        ExternalPack vanillaPlus = packs.stream()
                .filter(pk -> pk.key.equals(ExternalPack.key("Vanilla+ 3D Crystal 1.21")))
                .findFirst().orElse(null);

        // scan also sets Variant.classicGlintPack as a side effect, so readVanilla depends on the
        // most recent scan.
        Map<Category, List<Variant>> map = new EnumMap<>(Category.class);
        for (Category c : Category.values()) {
            if (c == Category.TOTEM_SIZE) {
                map.put(c, Variant.SizeVariant.all());
                continue;
            }
            // GUI: vanilla; then the themes; then the colours you choose;
            // then the styles; then your drawings and packs.
            if (c == Category.GUI) {
                // GUI packs skip the hidden check and key de-duplication used for other
                // categories.
                List<Variant> gui = new ArrayList<>();
                gui.add(new Variant.Vanilla());
                for (Styles.Style s : GuiThemes.THEMES)
                    gui.add(new Variant.StyleVariant(s));
                gui.add(new Variant.RecolourVariant(0x9D7BFF));
                gui.add(new Variant.GuiGradientVariant(0x9D7BFF, 0x3BA7FF, 'v'));
                for (Styles.Style s : Styles.ALL)
                    gui.add(new Variant.StyleVariant(s));
                for (String d : Drawings.list(c))
                    gui.add(new Variant.DrawnVariant(c, d));
                for (ExternalPack p : packs) {
                    Variant.PackVariant v = Variant.PackVariant.of(p, c);
                    if (v != null) gui.add(v);
                }
                // Deleted non-vanilla entries never belong in the UI flow.
                gui.removeIf(v -> !v.isVanilla() && PackEditorConfig.isDeleted(c, v.id));
                map.put(c, gui);
                continue;
            }

            // The SKY offers only Original, a custom colour and the styles.
            if (c == Category.SKY) {
                // The sky list has no packs or drawings, and deleted entries are not filtered from
                // it.
                List<Variant> sky = new ArrayList<>();
                sky.add(new Variant.Vanilla("Original"));
                sky.add(new Variant.RecolourVariant(0x9D7BFF));
                for (Styles.Style s : Styles.ALL)
                    sky.add(new Variant.StyleVariant(s));
                map.put(c, sky);
                continue;
            }

            List<Variant> list = new ArrayList<>();
            // The Vanilla row is always first. It survives deletion, which only removes
            // non-vanilla entries.
            list.add(c == Category.GLINT ? new Variant.Vanilla("Vanilla Glint") : new Variant.Vanilla());
            if (c == Category.CROSSHAIR)
                for (CrosshairPresets.Preset p : CrosshairPresets.list())
                    list.add(new CrosshairPresets.PresetVariant(p));

            List<Variant> packVariants = new ArrayList<>();
            // seenKeys.add runs only after the hidden check passes. A hidden pack therefore
            // doesn't claim its key, and a later pack with the same key can still appear.
            Set<String> seenKeys = new HashSet<>();
            for (ExternalPack p : packs) {
                Variant.PackVariant v = Variant.PackVariant.of(p, c);
                // Hidden packs are left out unless user-added, and each pack
                // key is shown only once.
                if (v != null && (p.userAdded || !PackEditorConfig.isHidden(c, v))
                        && seenKeys.add(p.key)) {
                    // Aqua+ takes its item icon from Vanilla+, recoloured.
                    if (c == Category.END_CRYSTAL && vanillaPlus != null
                            && p.key.equals(ExternalPack.key("Aqua+"))) {
                        v.useIconFrom(vanillaPlus, Styles::purpleToCyan);
                    } else if (c == Category.END_CRYSTAL
                            && p.find(List.of(
                                    "item/end_crystal.png", "items/end_crystal.png")) == null) {
                        // Icon-less pack: derive the item icon from its own
                        // entity crystal texture.
                        v.deriveCrystalIcon();
                    }
                    packVariants.add(v);
                }
            }
            // Order packs by their configured sort key.
            packVariants.sort(Comparator.comparingInt(v -> PackEditorConfig.sortKey(c, v)));
            // The sort is stable, so packs with equal sort keys keep their scan order.
            list.addAll(packVariants);
            if (c.drawable())
                for (String d : Drawings.list(c))
                    list.add(new Variant.DrawnVariant(c, d));
            // Shields get no recolour or styles.
            if (c != Category.SHIELD) {
                list.add(new Variant.RecolourVariant(0x9D7BFF));
                for (Styles.Style s : Styles.ALL)
                    list.add(new Variant.StyleVariant(s));
            }
            // Deleted non-vanilla entries never belong in the UI flow.
            list.removeIf(v -> !v.isVanilla() && PackEditorConfig.isDeleted(c, v.id));
            map.put(c, list);
        }
        return map;
    }

    /**
     * Resolve a stored variant id back to a variant, or {@code null} when its
     * source is gone. Dynamic colour ids are rebuilt from their stored colours.
     */
    public static Variant find(List<Variant> list, String id) {
        if (list == null || id == null) return null;
        // Exact ids win over rebuilt ones. The first entry with that id is returned.
        for (Variant v : list)
            if (v.id.equals(id)) return v;
        // A gradient id is rebuilt only if this category offers a gradient at all. The result is a
        // new instance that is not in the list, and null if malformed.
        if (id.startsWith(Variant.GuiGradientVariant.PREFIX))
            return list.stream().anyMatch(v -> v instanceof Variant.GuiGradientVariant)
                    ? Variant.GuiGradientVariant.of(id) : null;
        // This applies the same rule for recolours, so categories without one, such as SHIELD,
        // reject recolour ids.
        if (id.startsWith(Variant.RecolourVariant.PREFIX))
            return list.stream().anyMatch(v -> v instanceof Variant.RecolourVariant)
                    ? Variant.RecolourVariant.of(id) : null;
        return null;
    }
}
