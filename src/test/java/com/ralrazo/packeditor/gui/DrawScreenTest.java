/*
 * Draws block and category textures through the screens with scripted clicks, then checks the
 * saved drawing files and what the pack build makes of them. Every test starts a new game on the
 * same one-colour note block, its cube_all model and the end crystal sheet. px and py turn texture
 * pixels into click points on a 16×16 canvas. Each test opens a looks screen or the editor, enters
 * the draw screen, draws, saves back to the screen it came from, and then builds.
 */
package com.ralrazo.packeditor.gui;

import static org.junit.jupiter.api.Assertions.*;

import com.ralrazo.packeditor.BlockDrawings;
import com.ralrazo.packeditor.Category;
import com.ralrazo.packeditor.ItemTextures;
import com.ralrazo.packeditor.PackBuilder;
import com.ralrazo.packeditor.VariantRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.class_1011;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drawing through the screens as the player does, on the stand-in's 427×240 GUI. */
class DrawScreenTest {
    /**
     * The note block's only colour, so any pixel still equal to STONE was left undrawn.
     */
    private static final int STONE = 0xFF6B4A3A;
    @TempDir Path game;
    class_310 client;
    Path pack, blocks;

    @BeforeEach
    void start() throws Exception {
        // The same vanilla files for every test: the item list is read once per run.
        Path vanilla = game.resolve("vanilla/assets/minecraft");
        png(vanilla.resolve("textures/block/note_block.png"), 16, 16, STONE);
        png(vanilla.resolve("textures/entity/end_crystal/end_crystal.png"), 64, 32, 0xFF8040C0);
        Files.createDirectories(vanilla.resolve("models/block"));
        // A cube_all parent; once a top face is drawn, the built model names cube_bottom_top
        // instead.
        Files.writeString(vanilla.resolve("models/block/note_block.json"), "{\"parent\": \"minecraft:block/cube_all\"}");
        client = KnotClient.start("--gameDir", game.toString());
        pack = game.resolve("resourcepacks/AwerialsPackEditor/assets/minecraft");
        blocks = game.resolve("config/awerialspackeditor/drawings/blocks/note_block");
    }

    @Test
    void newBlockDrawingIsSavedPickedAndBuilt() throws Exception {
        BlockLooksScreen looks = new BlockLooksScreen(new PackEditorScreen(null), ItemTextures.anyItem("note_block"));
        client.method_1507(looks);
        click(60, 215); // ✎ Draw new
        assertInstanceOf(DrawScreen.class, client.field_1755);
        client.field_1755.method_25394(new class_332(427, 240), 0, 0, 0);

        // A stroke along row 3 of the sides, then one pixel on the top face.
        client.field_1755.method_25402(new class_11909(px(2), py(3), 0), false);
        // Press at column 2, drag across columns 3 to 5, release at 5: texture pixels 2 to 5 of
        // row 3 turn black, as checked below.
        for (int x = 3; x <= 5; x++) client.field_1755.method_25403(new class_11909(px(x), py(3), 0), 11, 0);
        client.field_1755.method_25406(new class_11909(px(5), py(3), 0));
        click(300, 40); // Top
        click(px(0), py(0));
        click(250, 219); // ✔ Save

        assertSame(looks, client.field_1755);
        assertEquals("Drawing 1", BlockDrawings.picked("note_block"));
        // The drawing is saved as Drawing 1.png, with its top face beside it as Drawing 1.top.png.
        try (class_1011 main = read(blocks.resolve("Drawing 1.png")); class_1011 top = read(blocks.resolve("Drawing 1.top.png"))) {
            for (int x = 2; x <= 5; x++) assertEquals(0xFF000000, main.method_61940(x, 3));
            // Pixel 6 was never touched and keeps STONE.
            assertEquals(STONE, main.method_61940(6, 3));
            assertEquals(0xFF000000, top.method_61940(0, 0));
            assertEquals(STONE, top.method_61940(1, 0));
        }
        assertFalse(Files.exists(blocks.resolve("Drawing 1.bottom.png")), "an untouched face is not saved");

        // Building with empty picks and toggles still applies the picked block drawing.
        PackBuilder.apply(Map.of(), VariantRegistry.get(), Map.of(), -1, -1, 100);
        try (class_1011 built = read(pack.resolve("textures/block/note_block.png"))) {
            assertEquals(0xFF000000, built.method_61940(4, 3));
        }
        // The separate top face is written under an ape_ prefix, and the model changes to
        // cube_bottom_top.
        assertTrue(Files.isRegularFile(pack.resolve("textures/block/ape_note_block_top.png")));
        assertTrue(Files.readString(pack.resolve("models/block/note_block.json")).contains("cube_bottom_top"));
    }

    @Test
    void editingAnAnimatedDrawingKeepsItsFramesAndFrameTime() throws Exception {
        // Three 16×16 frames stacked into a 16×48 strip, saved with a frame time of 5.
        int[] colours = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF};
        try (class_1011 strip = new class_1011(16, 48, true)) {
            for (int i = 0; i < 3; i++) strip.method_4326(0, i * 16, 16, 16, colours[i]);
            BlockDrawings.save("note_block", "Anim", strip, 5);
        }
        client.method_1507(new BlockLooksScreen(new PackEditorScreen(null), ItemTextures.anyItem("note_block")));
        click(120, 84); // the Anim card
        click(150, 219); // Edit
        assertInstanceOf(DrawScreen.class, client.field_1755);
        click(358, 129); // ▶ to the second frame
        // The second frame starts at row 16 of the strip, so its pixel (0, 0) is saved at (0, 16).
        click(px(0), py(0));
        click(250, 219); // ✔ Save

        assertInstanceOf(BlockLooksScreen.class, client.field_1755);
        assertEquals(List.of("Anim"), BlockDrawings.list("note_block"));
        assertEquals(5, BlockDrawings.frameTime("note_block", "Anim"));
        try (class_1011 saved = read(blocks.resolve("Anim.png"))) {
            // The height stays 48: all three frames are kept, and only the second one changed.
            assertEquals(48, saved.method_4323());
            assertEquals(colours[0], saved.method_61940(0, 0));
            assertEquals(0xFF000000, saved.method_61940(0, 16));
            assertEquals(colours[1], saved.method_61940(1, 16));
            assertEquals(colours[2], saved.method_61940(0, 32));
        }
        PackBuilder.apply(Map.of(), VariantRegistry.get(), Map.of(), -1, -1, 100);
        // The frame time goes into the .mcmeta file of the built texture.
        assertTrue(Files.readString(pack.resolve("textures/block/note_block.png.mcmeta")).contains("\"frametime\": 5"));
    }

    @Test
    void categoryDrawingFromTheEditorIsOfferedAndBuilt() throws Exception {
        PackEditorScreen editor = new PackEditorScreen(null);
        client.method_1507(editor); // opens on End Crystals
        click(300, 80); // ✎ Draw new
        assertInstanceOf(DrawScreen.class, client.field_1755);
        click(386, 71); // the green swatch
        click(340, 40); // Fill
        // One fill click anywhere on the sheet colours all 64×32 pixels, which is checked at both
        // corners below.
        click(20, 80); // the 64×32 sheet, 3 screen pixels a texture pixel
        click(250, 219); // ✔ Save

        assertSame(editor, client.field_1755);
        assertTrue(VariantRegistry.get().get(Category.END_CRYSTAL).stream().anyMatch(v -> v.id.equals("drawn:Drawing 1")));
        click(375, 222); // ✔ Apply
        Path sheet = pack.resolve("textures/entity/end_crystal/end_crystal.png");
        // Ticks every 20 ms until the built item texture exists or ten seconds pass, and only then
        // reads the sheet.
        for (long end = System.currentTimeMillis() + 10_000; !Files.exists(pack.resolve("textures/item/end_crystal.png"))
                && System.currentTimeMillis() < end; Thread.sleep(20))
            KnotClient.tick(client);
        try (class_1011 built = read(sheet)) {
            assertEquals(0xFF2ECC40, built.method_61940(0, 0));
            assertEquals(0xFF2ECC40, built.method_61940(63, 31));
        }
    }

    /** The centre of a texture pixel on a 16×16 canvas: 11 screen pixels each, from (22, 34). */
    private static double px(int x) { return 22 + 11 * x + 5; }
    /**
     * Same step as px; for example, row 3 lands at 34 + 33 + 5 = 72.
     */
    private static double py(int y) { return 34 + 11 * y + 5; }

    /**
     * A press and a release at one point, so the screen sees a full click.
     */
    private void click(double x, double y) {
        client.field_1755.method_25402(new class_11909(x, y, 0), false);
        client.field_1755.method_25406(new class_11909(x, y, 0));
    }

    /**
     * Makes the parent folders, then writes a w×h image filled with one colour to file.
     */
    private static void png(Path file, int w, int h, int argb) throws Exception {
        Files.createDirectories(file.getParent());
        try (class_1011 img = new class_1011(w, h, true)) {
            img.method_4326(0, 0, w, h, argb);
            img.method_4314(file);
        }
    }

    private static class_1011 read(Path file) throws Exception {
        // Reads the file's bytes into a class_1011 through method_49277; callers close the result
        // with try-with-resources.
        return class_1011.method_49277(Files.readAllBytes(file));
    }
}
