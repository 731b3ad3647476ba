/*
 * Checks that crosshair presets served by the website become CROSSHAIR variants with ids of the
 * form preset:<id> and their JSON name, and that an image over 64 pixels is left out.
 */
package com.ralrazo.packeditor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The crosshair presets fetched at start are offered as crosshair variants. */
class CrosshairPresetsTest extends OnlineTest {
    List<String> crosshairs() {
        return VariantRegistry.get().get(Category.CROSSHAIR).stream().map(v -> v.id).toList();
    }

    @Test
    void presetsFetchedAtStartAreCrosshairVariants() throws Exception {
        put("crosshairs.json", "[{\"id\":3,\"name\":\"Ring\",\"updated\":1},{\"id\":4,\"name\":\"Huge\",\"updated\":1}]");
        put("crosshairs/3.png", png(15, 15, 0xffffffff));
        // over 64 pixels: not a crosshair
        put("crosshairs/4.png", png(80, 80, 0xffffffff));
        start();
        // Waits for the 15×15 preset 3; preset 4, at 80×80, is never added.
        tickUntil(() -> crosshairs().contains("preset:3"));
        assertFalse(crosshairs().contains("preset:4"));
        assertEquals("Ring", VariantRegistry.find(VariantRegistry.get().get(Category.CROSSHAIR), "preset:3").name);
    }
}
