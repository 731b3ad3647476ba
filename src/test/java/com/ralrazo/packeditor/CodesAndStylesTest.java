/*
 * Starts a fresh game in a temporary folder before each test. It checks that a short share code
 * brings back a style and every toggle. It also checks that building the pack recolours a totem
 * while keeping its alpha, and turns a drawn crystal into a 16 by 16 item icon with its model.
 */
package com.ralrazo.packeditor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;

import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.class_1011;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Toggles and styles in share codes, and styles and crystal icons in the built pack. */
class CodesAndStylesTest {
    @TempDir Path game;
    Path pack;

    @BeforeEach
    void start() {
        KnotClient.start("--gameDir", game.toString());
        // Folder of the built pack's minecraft assets, where the tests read the output.
        pack = game.resolve("resourcepacks/AwerialsPackEditor/assets/minecraft");
    }

    @Test
    void shortCodeKeepsTogglesOnBothSidesOfTheFlagByteAndTheStyle() {
        Map<Category, String> picks = new EnumMap<>(Category.class);
        picks.put(Category.TOTEM, "style:frost");
        Map<Toggle, Boolean> on = new EnumMap<>(Toggle.class);
        for (Toggle t : new Toggle[] { Toggle.SMALL_SHIELD, Toggle.NO_EXPLOSION_PARTICLES, Toggle.NO_GLINT, Toggle.NO_ANIMATIONS })
            on.put(t, true);
        String code = Profiles.shortCode(new Profiles.Setup(picks, on, 0x123456, 0, -1, 100));

        assertTrue(code.startsWith(Profiles.SHORT_PREFIX), code);
        Profiles.Setup back = Profiles.decode(code, VariantRegistry.get());
        assertEquals("style:frost", back.selections().get(Category.TOTEM));
        // Every toggle is compared, with missing ones read as off, so toggles that were not set
        // must also come back off.
        for (Toggle t : Toggle.values()) assertEquals(on.getOrDefault(t, false), back.toggles().getOrDefault(t, false), t.id);
        assertEquals(0x123456, back.shieldColor());
    }

    @Test
    void styleRecoloursTheVanillaTextureAndKeepsItsAlpha() throws Exception {
        Path vanilla = game.resolve("vanilla/assets/minecraft/textures/item/totem_of_undying.png");
        Files.createDirectories(vanilla.getParent());
        try (class_1011 img = new class_1011(2, 1, true)) {
            // Pixel 0 is half-transparent grey and pixel 1 is fully transparent, to check that
            // both kinds survive the style.
            img.method_61941(0, 0, 0x80808080);
            img.method_61941(1, 0, 0);
            img.method_4314(vanilla);
        }
        build(Category.TOTEM, "style:royal");

        try (class_1011 out = class_1011.method_49277(Files.readAllBytes(pack.resolve("textures/item/totem_of_undying.png")))) {
            int c = out.method_61940(0, 0);
            // The top byte is alpha; it stays 0x80 while the colour bytes change.
            assertEquals(0x80, c >>> 24);
            assertNotEquals(0x808080, c & 0xFFFFFF);
            assertEquals(0, out.method_61940(1, 0));
        }
    }

    @Test
    void drawnCrystalGivesItsItemIcon() throws Exception {
        try (class_1011 img = new class_1011(64, 32, true)) {
            // The whole 64 by 32 drawing is opaque green, so any pixel of the icon must be that
            // green.
            img.method_4326(0, 0, 64, 32, 0xFF00FF00);
            Drawings.save(Category.END_CRYSTAL, "green", img);
        }
        build(Category.END_CRYSTAL, "drawn:green");

        try (class_1011 icon = class_1011.method_49277(Files.readAllBytes(pack.resolve("textures/item/end_crystal.png")))) {
            assertEquals(16, icon.method_4307());
            assertEquals(16, icon.method_4323());
            assertEquals(0xFF00FF00, icon.method_61940(8, 8));
        }
        assertEquals(CrystalIcon.MODEL, Files.readString(pack.resolve("models/item/end_crystal.json")));
    }

    private static void build(Category c, String id) throws Exception {
        // Invalidating first makes get build the registry anew, so drawings and styles from this
        // test are seen.
        VariantRegistry.invalidate();
        PackBuilder.apply(Map.of(c, id), VariantRegistry.get(), Map.of(), -1, -1, 100);
    }
}
