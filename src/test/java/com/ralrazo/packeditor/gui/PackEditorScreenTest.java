/*
 * Drives the pack editor as a player would. The O key opens it, and each render goes through a
 * drawing context that records where texts and item icons land, so clicks can be sent to those
 * spots. Tests then press Apply, wait for its result text, and read the written config JSON and
 * the built pack files. One local website per class, started on port 443 over a temporary data
 * folder, serves files such as client.jar and cosmetics.json and takes shared looks and badges.
 * Every test starts its own game in a temporary folder that holds a few one-colour vanilla
 * textures.
 */
package com.ralrazo.packeditor.gui;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrazo.packeditor.Category;
import com.ralrazo.packeditor.Cosmetics;
import com.ralrazo.packeditor.Drawings;
import com.ralrazo.packeditor.Effects;
import com.ralrazo.packeditor.Styles;
import com.ralrazo.packeditor.UserPacks;
import com.ralrazo.packeditor.VariantRegistry;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.class_1011;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_634;
import net.minecraft.class_746;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import website.Website;

/** The editor as the O key opens it, driven by clicks at the texts it draws. */
class PackEditorScreenTest {
    @TempDir Path game;
    private class_310 client;
    /** Where each text (first drawn) and each item (last drawn) was put on the last render. */
    private final Map<String, int[]> texts = new HashMap<>();
    private final Map<class_1792, int[]> items = new HashMap<>();
    /**
     * Shared by all tests; any file a test adds to data is deleted in that test's finally block.
     */
    private static Website website;
    private static Path data;

    @BeforeAll
    static void website(@TempDir Path folder) throws Exception {
        data = folder;
        website = Website.start(data, 443);
    }

    @AfterAll
    static void stopWebsite() { if (website != null) website.stop(); }

    private static void png(Path file, int w, int h, int argb) throws Exception {
        Files.createDirectories(file.getParent());
        try (class_1011 img = new class_1011(w, h, true)) {
            img.method_4326(0, 0, w, h, argb);
            img.method_4314(file);
        }
    }

    /** Starts the game in dir with a totem and an inventory texture, in a world. */
    private void start(Path dir) throws Exception {
        // Each vanilla texture is a single colour, so any changed pixel in the built pack came
        // from the editor.
        png(dir.resolve("vanilla/assets/minecraft/textures/item/totem_of_undying.png"), 16, 16, 0xFF808080);
        png(dir.resolve("vanilla/assets/minecraft/textures/gui/container/inventory.png"), 256, 256, 0xFFC6C6C6);
        png(dir.resolve("vanilla/assets/minecraft/textures/item/clock.png"), 16, 16, 0xFFE0C040);
        png(dir.resolve("vanilla/assets/minecraft/textures/block/note_block.png"), 16, 16, 0xFF805030);
        client = KnotClient.start("--gameDir", dir.toString());
        // a new game in the same JVM: the variant lists of the last one are stale
        VariantRegistry.invalidate();
        // Closes any screen and sets a new connection and player before the editor is opened.
        client.method_1507(null);
        client.connection = new class_634();
        client.field_1724 = new class_746();
    }

    /** Opens the editor with O. */
    private PackEditorScreen open() {
        // Presses the registered open key and lets one tick handle it, as the O key would.
        KeyBindingHelper.bindings().stream().filter(k -> k.translationKey().equals("key.awerialspackeditor.open"))
                .findFirst().orElseThrow().press();
        KnotClient.tick(client);
        return assertInstanceOf(PackEditorScreen.class, client.field_1755);
    }

    private PackEditorScreen open(Path dir) throws Exception {
        start(dir);
        return open();
    }

    /**
     * Both maps are rebuilt from scratch on each call, so positions always match the current
     * screen.
     */
    private void render() {
        texts.clear();
        items.clear();
        client.field_1755.method_25394(new class_332(427, 240) {
            // A text drawn at x, y is recorded 2 right and 4 down of that point, and putIfAbsent
            // keeps the first place the text is drawn.
            @Override public void method_51433(class_327 f, String s, int x, int y, int c, boolean shadow) { texts.putIfAbsent(s, new int[] {x + 2, y + 4}); }
            @Override public void method_51439(class_327 f, class_2561 s, int x, int y, int c, boolean shadow) { texts.putIfAbsent(s.getString(), new int[] {x + 2, y + 4}); }
            // This draw call's x is recorded unshifted; only y moves down by 4.
            @Override public void method_25300(class_327 f, String s, int x, int y, int c) { texts.putIfAbsent(s, new int[] {x, y + 4}); }
            // Item icons are recorded at x + 8, y + 8, and put keeps the last one drawn.
            @Override public void method_51427(class_1799 stack, int x, int y) { items.put(stack.method_7909(), new int[] {x + 8, y + 8}); }
        }, 0, 0, 0);
    }

    private int[] at(String text) {
        render();
        // Matches by prefix, so "Opacity" finds "Opacity 90%". When several texts match, whichever
        // the HashMap yields first wins. A missing text fails with the list of texts shown.
        return texts.entrySet().stream().filter(e -> e.getKey().startsWith(text)).findFirst()
                .orElseThrow(() -> new AssertionError("'" + text + "' is not shown: " + texts.keySet())).getValue();
    }

    private boolean shows(String text) {
        render();
        return texts.keySet().stream().anyMatch(s -> s.startsWith(text));
    }

    private void click(double x, double y) { client.field_1755.method_25402(new class_11909(x, y, 0), false); }
    private void click(String text) { int[] p = at(text); click(p[0], p[1]); }
    /**
     * Clicks the item's tile. If the item was not drawn, items.get returns null and the click
     * throws.
     */
    private void tile(class_1792 icon) { render(); click(items.get(icon)[0], items.get(icon)[1]); }

    private void tickUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 tries 20 ms apart, about ten seconds, then fails if done is still false.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            KnotClient.tick(client);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private void apply() throws InterruptedException {
        click("✔ Apply");
        // Waits for either outcome, then requires the success one, printing every shown text if it
        // is missing.
        tickUntil(() -> shows("✔ Applied") || shows("Could not apply"));
        assertTrue(shows("✔ Applied"), texts.keySet().toString());
    }

    private JsonObject config(Path dir, String file) throws Exception {
        // Reads a file under dir/config as a JSON object.
        return JsonParser.parseString(Files.readString(dir.resolve("config").resolve(file))).getAsJsonObject();
    }

    @Test
    void picksAndSettingsAreSavedAndBuiltByApply() throws Exception {
        open(game);
        // This tile's list holds Royal, which is saved below as the totem pick.
        tile(class_1802.field_8288);
        click("Royal");
        click("Blocks");
        tile(class_1802.field_8786);
        // One press of - takes the opacity to 90%, the value later found as cobweb_opacity.
        click("-");
        assertTrue(shows("Opacity 90%"));
        apply();

        JsonObject saved = config(game, "awerialspackeditor.json");
        assertEquals("style:royal", saved.getAsJsonObject("selections").get("totem").getAsString());
        assertEquals(90, saved.get("cobweb_opacity").getAsInt());
        try (class_1011 totem = class_1011.method_49277(Files.readAllBytes(game.resolve(
                "resourcepacks/AwerialsPackEditor/assets/minecraft/textures/item/totem_of_undying.png")))) {
            // The built totem is the royal style applied to the grey 0xFF808080 vanilla texture.
            assertEquals(Styles.byId("royal").op().applyAsInt(0xFF808080), totem.method_61940(3, 3));
        }
        // O pressed inside the editor closes it, leaving no screen open.
        client.field_1755.method_25404(new class_11908(GLFW.GLFW_KEY_O, 0, 0));
        assertNull(client.field_1755);
    }

    @Test
    void legacyGlintTurnedOnInANewGameIsDownloadedAndBuilt() throws Exception {
        Path png = game.resolve("glint.png");
        png(png, 32, 32, 0xFF8040C0);
        byte[] glint = Files.readAllBytes(png);
        // An in-memory jar that holds only the glint texture, written where the website serves
        // client.jar.
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(jar)) {
            zip.putNextEntry(new ZipEntry("assets/minecraft/textures/misc/enchanted_item_glint.png"));
            zip.write(glint);
        }
        Files.write(data.resolve("client.jar"), jar.toByteArray());
        try {
            open(game);
            click("Misc");
            tile(class_1802.field_8598);
            // Turning legacy glint on makes apply write both glint files from the jar's one
            // texture.
            click("Legacy glint: Off");
            apply();
            for (String f : new String[] {"enchanted_glint_item.png", "enchanted_glint_armor.png"})
                try (class_1011 img = class_1011.method_49277(Files.readAllBytes(
                        game.resolve("resourcepacks/AwerialsPackEditor/assets/minecraft/textures/misc").resolve(f)))) {
                    assertEquals(0xFF8040C0, img.method_61940(5, 5));
                }
        } finally {
            // Removed so that other tests are not served this jar.
            Files.delete(data.resolve("client.jar"));
        }
    }

    @Test
    void undoneImportsLeaveThePackOnTheNextApply(@TempDir Path downloads) throws Exception {
        start(game);
        png(downloads.resolve("Old Pack/assets/minecraft/textures/item/clock.png"), 16, 16, 0xFF2050F0);
        png(downloads.resolve("Old Pack/assets/minecraft/textures/block/note_block.png"), 16, 16, 0xFF20F050);
        Files.writeString(downloads.resolve("Old Pack/pack.mcmeta"), "{\"pack\":{\"pack_format\":75,\"description\":\"old\"}}");
        // Old Pack holds a blue clock and a green note block, and is added as a user pack before
        // the editor opens.
        UserPacks.add(downloads.resolve("Old Pack"));
        open();
        click("My Packs");
        // Each pair is an import page's button and the row to import from Old Pack; Back returns
        // after each import.
        for (String[] kind : new String[][] {{"Upload / import items", "clock"}, {"Import blocks", "note block"}}) {
            click(kind[0]);
            click("Old Pack");
            click(kind[1]);
            assertTrue(shows("Imported " + kind[1]));
            click("Back");
        }
        apply();
        Path textures = game.resolve("resourcepacks/AwerialsPackEditor/assets/minecraft/textures");
        try (class_1011 clock = class_1011.method_49277(Files.readAllBytes(textures.resolve("item/clock.png")));
             class_1011 block = class_1011.method_49277(Files.readAllBytes(textures.resolve("block/note_block.png")))) {
            assertEquals(0xFF2050F0, clock.method_61940(3, 3));
            assertEquals(0xFF20F050, block.method_61940(3, 3));
        }

        // Each row is undone with two clicks on its × button, because the first click only asks.
        for (String row : new String[] {"clock", "note block"}) {
            // x comes from the first × found, and y from the row's own line.
            int y = at(row)[1];
            int x = at("×")[0];
            click(x, y);
            click(x, y);
            assertTrue(shows("Import undone"));
        }
        // After both undos, a new apply removes both imported textures from the built pack.
        apply();
        assertFalse(Files.exists(textures.resolve("item/clock.png")));
        assertFalse(Files.exists(textures.resolve("block/note_block.png")));
    }

    @Test
    void guiColourFromItsScreenIsBuiltByTheNextApply() throws Exception {
        PackEditorScreen editor = open(game);
        click("HUD");
        tile(class_1802.field_8106);
        // Opens GuiColourScreen. Saving without changes keeps its starting colour, which apply
        // stores as recolour:9d7bff.
        click("Custom colour");
        assertInstanceOf(GuiColourScreen.class, client.field_1755);
        click("✔ Save");
        assertSame(editor, client.field_1755);
        assertTrue(shows("GUI colour set"));
        apply();

        assertEquals("recolour:9d7bff", config(game, "awerialspackeditor.json").getAsJsonObject("selections").get("gui").getAsString());
        // Apply also writes the recoloured inventory texture.
        assertTrue(Files.isRegularFile(game.resolve("resourcepacks/AwerialsPackEditor/assets/minecraft/textures/gui/container/inventory.png")));
    }

    @Test
    void deletedVariantLeavesTheListUntilRestored() throws Exception {
        open(game);
        tile(class_1802.field_8288);
        int y = at("Neon")[1];
        // x comes from the first × drawn and y from the Neon row, as in the undo test.
        int x = at("×")[0];
        click(x, y);
        assertTrue(shows("Neon"), "the first click only asks");
        click(x, y);
        assertFalse(shows("Neon"));
        // The deleted id is stored under deleted.totem in the main config.
        assertEquals("style:neon", config(game, "awerialspackeditor.json").getAsJsonObject("deleted").getAsJsonArray("totem").get(0).getAsString());
        click("Restore 1 deleted");
        assertTrue(shows("Neon"));
        // With nothing deleted, the restore button is no longer shown.
        assertFalse(shows("Restore"));
    }

    @Test
    void savedConfigBringsBackItsPicksAndSettings() throws Exception {
        open(game);
        tile(class_1802.field_8288);
        click("Royal");
        tile(class_1802.field_8463);
        click("Smaller gapples: Off");
        click("Configs");
        ((class_342) client.field_1755.buttons().get(0)).method_1852("Mine");
        click("Save as config");
        // After saving, both the totem and the smaller gapples toggle are changed, so loading Mine
        // must change them back.
        click("PvP");
        tile(class_1802.field_8288);
        click("Neon");
        tile(class_1802.field_8463);
        click("Smaller gapples: On");
        click("Configs");
        // Loading Mine marks it active, which apply saves as active_config.
        click("Mine");
        assertTrue(shows("Active: Mine"));
        apply();

        JsonObject saved = config(game, "awerialspackeditor.json");
        assertEquals("style:royal", saved.getAsJsonObject("selections").get("totem").getAsString());
        assertTrue(saved.getAsJsonObject("toggles").get("smaller_gaps").getAsBoolean());
        assertEquals("Mine", saved.get("active_config").getAsString());
    }

    @Test
    void copiedCodePastesBackTheSamePicks() throws Exception {
        open(game);
        tile(class_1802.field_8288);
        click("Royal");
        click("Configs");
        click("Copy share code");
        // Copy share code puts the code on the clipboard, which is read here through field_1774.
        String code = client.field_1774.method_1460();
        assertTrue(code.startsWith("APE-"), code);
        // Pasting text that is not a code shows an error.
        client.field_1774.method_1455("not a code");
        click("Paste share code");
        assertTrue(shows("That isn't a"));
        click("PvP");
        tile(class_1802.field_8288);
        click("Neon");
        // The real code is pasted after the totem was switched to Neon, and the saved totem is
        // Royal again.
        client.field_1774.method_1455(code);
        click("Configs");
        click("Paste share code");
        apply();
        assertEquals("style:royal", config(game, "awerialspackeditor.json").getAsJsonObject("selections").get("totem").getAsString());
    }

    @Test
    void sharedDrawingComesBackThroughTheWebsite(@TempDir Path friend) throws Exception {
        start(game);
        try (class_1011 img = new class_1011(16, 16, true)) {
            img.method_4326(0, 0, 16, 16, 0xFF12AB34);
            // A 16×16 drawing in one colour, saved for the totem under the name Mine.
            Drawings.save(Category.TOTEM, "Mine", img);
        }
        open();
        tile(class_1802.field_8288);
        click("Mine");
        click("Configs");
        click("Copy share code");
        // The copy finishes later, so the test waits for a code that contains ~ before taking it.
        tickUntil(() -> client.field_1774.method_1460().contains("~"));
        String code = client.field_1774.method_1460();

        // A second game in another folder, with no drawing of its own.
        open(friend);
        client.field_1774.method_1455(code);
        click("Configs");
        click("Paste share code");
        // Pasting fetches the drawing from the website, and either message ends the wait.
        tickUntil(() -> shows("Look loaded") || shows("Could not get"));
        apply();
        String pick = config(friend, "awerialspackeditor.json").getAsJsonObject("selections").get("totem").getAsString();
        assertTrue(pick.startsWith("drawn:"), pick);
        // substring(6) drops the drawn: prefix to get the drawing's name, whose image must hold
        // the colour drawn in the first game.
        try (class_1011 drawing = Drawings.load(Category.TOTEM, pick.substring(6))) {
            assertEquals(0xFF12AB34, drawing.method_61940(0, 0));
        }
    }

    @Test
    void effectsSettingIsSavedAndLoadedOnTheNextStart() throws Exception {
        open(game);
        click("Effects");
        click("Damage tint: Off");
        // The toggle is written to its own effects file at once, before any apply.
        assertTrue(config(game, "awerialspackeditor_effects.json").get("damage_tint").getAsBoolean());
        // Reset here, so after the next start the value can only come from the file.
        Effects.damageTint = false;
        open(game);
        click("Effects");
        // The button reads On after the restart, so the saved true was loaded, and clicking it
        // turns the effect off.
        click("Damage tint: On");
        assertFalse(Effects.damageTint);
    }

    @Test
    void pickedCosmeticIsSavedAndRegistered(@TempDir Path shared) throws Exception {
        // a player's game, which registers its badge with the website
        System.setProperty("fabric.development", "false");
        System.setProperty("awerialspackeditor.shared", shared.toString());
        // the catalogue is served for this test only: fetching one asks for a pack rebuild
        Files.writeString(data.resolve("cosmetics.json"),
                "[{\"id\":5,\"kind\":\"trail\",\"name\":\"Sparks\",\"data\":{\"color\":\"ff8800\"},\"updated\":1}]");
        try {
            open(game);
            // Waits for the trail from the served catalogue before opening the Cosmetics page.
            tickUntil(() -> !Cosmetics.ofKind("trail").isEmpty());
            click("Cosmetics");
            tile(class_1802.field_8639);
            click("Sparks");
            // Picking saves the trail's id, 5, to the cosmetics config.
            assertEquals(5, config(game, "awerialspackeditor/cosmetics.json").get("trail").getAsInt());
            assertTrue(shows("worn"));
            // The badge the game registers with the website must then list the trail.
            tickUntil(() -> website.badges.values().stream().anyMatch(b -> b.getAsJsonObject("cosmetics").has("trail")));
            // A second click takes it off: the worn label goes away and the trail leaves the
            // config.
            click("Sparks");
            assertFalse(shows("worn"));
            assertFalse(config(game, "awerialspackeditor/cosmetics.json").has("trail"));
        } finally {
            // Restores the properties and removes the catalogue so that later tests run as before.
            System.setProperty("fabric.development", "true");
            System.clearProperty("awerialspackeditor.shared");
            Files.delete(data.resolve("cosmetics.json"));
        }
    }
}
