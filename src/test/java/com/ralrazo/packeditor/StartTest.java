/*
 * Launches the client over a game folder prepared with an empty gammautils.json, a mod jar that
 * declares that id, and a pack editor config, then checks what the start did. The empty file must
 * be moved aside under a gammautils-empty- prefix. The toggle and the TOTEM selection must be
 * loaded, and the current screen must be a class_442.
 */
package com.ralrazo.packeditor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.class_310;
import net.minecraft.class_442;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start: the loader's launch runs the mod's pre-launch and client initialisation. */
class StartTest {
    @TempDir Path game;

    @Test
    void launchRunsPreLaunchAndLoadsTheConfig() throws Exception {
        Path config = Files.createDirectories(game.resolve("config"));
        // An empty file is the case the start must move aside.
        Files.writeString(config.resolve("gammautils.json"), "");
        // Gamma Utils is installed: its jar in the mods folder
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(
                Files.createDirectories(game.resolve("mods")).resolve("gammautils.jar")))) {
            zip.putNextEntry(new ZipEntry("fabric.mod.json"));
            zip.write("{\"schemaVersion\":1,\"id\":\"gammautils\",\"version\":\"2.0\"}".getBytes(StandardCharsets.UTF_8));
        }
        // One toggle and one selection, each checked after the start.
        Files.writeString(config.resolve("awerialspackeditor.json"),
                "{\"toggles\":{\"no_glint\":true},\"selections\":{\"totem\":\"style:royal\"}}");

        class_310 client = KnotClient.start("--gameDir", game.toString());

        assertFalse(Files.exists(config.resolve("gammautils.json")));
        try (var files = Files.list(config)) {
            assertTrue(files.anyMatch(p -> p.getFileName().toString().startsWith("gammautils-empty-")));
        }
        assertTrue(PackEditorConfig.get(Toggle.NO_GLINT));
        assertEquals("style:royal", PackEditorConfig.get(Category.TOTEM));
        assertInstanceOf(class_442.class, client.field_1755);
        KnotClient.stop(client);
    }
}
