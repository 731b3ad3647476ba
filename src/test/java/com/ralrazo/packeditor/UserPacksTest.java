/*
 * Tests packs that the player brings in. A dropped zip and a dropped folder become variants of the
 * categories their textures belong to. A sky chosen from an uploaded zip is written into the built
 * pack when a later start finds a config but no built pack. Test packs are made on the fly in a
 * temporary downloads folder, each with the same pack.mcmeta, and each game runs in its own
 * temporary directory and is stopped before the test ends.
 */
package com.ralrazo.packeditor;

import static org.junit.jupiter.api.Assertions.*;

import com.ralrazo.packeditor.gui.PackAssetsScreen;
import com.ralrazo.packeditor.gui.PackEditorScreen;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.class_11909;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Packs uploaded into the editor: their categories' variants, and an imported sky in the built pack. */
class UserPacksTest {
    @TempDir Path game;
    @TempDir Path downloads;

    /**
     * Minimal pack metadata, written into every test pack whether it is zipped or not.
     */
    private static final String MCMETA = "{\"pack\":{\"pack_format\":75,\"description\":\"test\"}}";

    @Test
    void droppedZipAndFolderBecomeVariants() throws Exception {
        Path zip = zip(downloads.resolve("Blue Totems.zip"), Map.of("assets/minecraft/textures/item/totem_of_undying.png", "png"));
        Path folder = downloads.resolve("Dark Obsidian");
        Files.createDirectories(folder.resolve("assets/minecraft/textures/block"));
        Files.writeString(folder.resolve("pack.mcmeta"), MCMETA);
        Files.writeString(folder.resolve("assets/minecraft/textures/block/obsidian.png"), "png");

        class_310 client = KnotClient.start("--gameDir", game.toString());
        PackEditorScreen editor = new PackEditorScreen(null);
        client.method_1507(editor);
        PackAssetsScreen screen = new PackAssetsScreen(editor, 2);
        client.method_1507(screen);
        // Both paths go in as one drop; the zip's totem texture and the folder's obsidian texture
        // decide which categories are checked below.
        screen.method_29638(List.of(zip, folder));
        // the copy runs on its own thread
        Path copied = UserPacks.dir().resolve("Dark Obsidian");
        // Polls up to 250 times at 20 ms, about five seconds, until both files of the copied
        // folder exist; only the folder is polled, not the zip.
        for (int i = 0; i < 250 && !(Files.exists(copied.resolve("pack.mcmeta"))
                && Files.exists(copied.resolve("assets/minecraft/textures/block/obsidian.png"))); i++) Thread.sleep(20);
        // One client tick runs between the finished copy and the variant lookups.
        KnotClient.tick(client);

        // A variant id is "pack:" plus the dropped file or folder name, with any extension kept.
        Variant totem = find(Category.TOTEM, "pack:Blue Totems.zip");
        assertEquals("Your uploaded pack", totem.source);
        assertNotNull(find(Category.OBSIDIAN, "pack:Dark Obsidian"));
        KnotClient.stop(client);
    }

    @Test
    void chosenSkyIsWrittenByThePackBuild() throws Exception {
        Path sky = zip(downloads.resolve("Night Sky.zip"), Map.of(
                "assets/minecraft/optifine/sky/world0/sky1.properties", "source=./stars.png",
                "assets/minecraft/optifine/sky/world0/stars.png", "png"));
        class_310 client = KnotClient.start("--gameDir", game.toString());
        // Added through UserPacks.add rather than dropped, before the assets screen is opened.
        UserPacks.add(sky);
        PackEditorScreen editor = new PackEditorScreen(null);
        client.method_1507(editor);
        client.method_1507(new PackAssetsScreen(editor, 0));
        // the first pack row
        assertTrue(client.field_1755.method_25402(new class_11909(30, 90, 0), false));
        // Clicking the pack row records the zip's file name as the chosen sky.
        assertEquals("Night Sky.zip", PvpPreferences.sky());
        KnotClient.stop(client);

        // a config and no built pack: the start builds it
        Files.writeString(game.resolve("config/awerialspackeditor.json"), "{}");
        client = KnotClient.start("--gameDir", game.toString());
        Path built = game.resolve("resourcepacks/AwerialsPackEditor/assets/minecraft/optifine/sky/world0");
        // Polls up to 500 times at 20 ms, about ten seconds, for stars.png before the built files
        // are read.
        for (int i = 0; i < 500 && !Files.exists(built.resolve("stars.png")); i++) Thread.sleep(20);
        assertEquals("source=./stars.png", Files.readString(built.resolve("sky1.properties")));
        assertTrue(Files.exists(built.resolve("stars.png")));
        KnotClient.stop(client);
    }

    /**
     * orElseThrow fails the test with NoSuchElementException when the category has no variant with
     * that id.
     */
    private static Variant find(Category c, String id) {
        return VariantRegistry.get().get(c).stream().filter(v -> v.id.equals(id)).findFirst().orElseThrow();
    }

    /**
     * Writes pack.mcmeta first, then each entry's text as UTF-8 bytes. The entry order from Map.of
     * is not fixed, and no check depends on it.
     */
    private static Path zip(Path file, Map<String, String> entries) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(file))) {
            out.putNextEntry(new ZipEntry("pack.mcmeta"));
            out.write(MCMETA.getBytes(StandardCharsets.UTF_8));
            for (var e : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(e.getKey()));
                out.write(e.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }
}
