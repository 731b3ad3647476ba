/*
 * Checks that a saved setup is carried between game folders through the folder named by the
 * awerialspackeditor.shared property, and that a block drawing's pick is dropped when that drawing
 * is deleted. Each test launches the client on a temp game folder.
 */
package com.ralrazo.packeditor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.class_1011;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The setup follows the player to another install, and drawing links follow deletions. */
class ConfigSyncTest {
    @TempDir Path dir;

    @Test
    void drawingsAndSavedConfigsReachAnotherInstall() throws Exception {
        // Both installs point at the same shared folder, and that folder is how the second install
        // gets the first one's files.
        System.setProperty("awerialspackeditor.shared", dir.resolve("shared").toString());
        class_310 first = KnotClient.start("--gameDir", dir.resolve("a").toString());
        try (class_1011 img = new class_1011(16, 16, true)) {
            Drawings.save(Category.TOTEM, "gold", img);
        }
        // The pick names the saved drawing by the drawn: prefix and its name.
        Map<Category, String> picks = Map.of(Category.TOTEM, "drawn:gold");
        PackEditorConfig.save(picks, Map.of(), -1, 0, -1, 100);
        Profiles.save("Mine", new Profiles.Setup(picks, Map.of(), -1, 0, -1, 100));
        KnotClient.stop(first);

        // Install b starts from an empty game folder. Everything asserted below therefore came
        // over through the shared folder: the drawing's PNG, the saved profile list and the TOTEM
        // pick.
        KnotClient.start("--gameDir", dir.resolve("b").toString());
        Path config = dir.resolve("b/config");
        assertTrue(Files.isRegularFile(config.resolve("awerialspackeditor/drawings/totem/gold.png")));
        assertTrue(Files.readString(config.resolve("awerialspackeditor_configs.json")).contains("Mine"));
        assertEquals("drawn:gold", PackEditorConfig.get(Category.TOTEM));
    }

    @Test
    void deletingThePickedBlockDrawingUnlinksIt() throws Exception {
        KnotClient.start("--gameDir", dir.toString());
        try (class_1011 img = new class_1011(16, 16, true)) {
            BlockDrawings.save("obsidian", "dark", img, 0);
            BlockDrawings.pick("obsidian", "dark");
            BlockDrawings.delete("obsidian", "dark");
            // a new drawing under the same name is not picked by the old link
            BlockDrawings.save("obsidian", "dark", img, 0);
        }
        // The link stays gone even though a drawing of the same name exists again.
        assertNull(BlockDrawings.picked("obsidian"));
    }
}
