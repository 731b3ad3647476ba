/*
 * Builds a client jar in memory, serves it from the website, and checks what the mod does with the
 * legacy_glint toggle on. It must fetch only byte ranges of the jar, cache the glint PNG byte for
 * byte in the config folder, and write it into the generated resource pack under a different name.
 */
package com.ralrazo.packeditor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.class_1011;

import org.junit.jupiter.api.Test;

/** With its toggle on, the legacy glint is read out of the old client jar by byte ranges and built into the pack. */
class LegacyGlintTest extends OnlineTest {
    @Test
    void glintFetchedFromTheOldJarAndBuiltIntoThePack() throws Exception {
        byte[] glint = png(32, 32, 0xff8040c0);
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(jar)) {
            zip.putNextEntry(new ZipEntry("assets/minecraft/textures/misc/enchanted_item_glint.png"));
            zip.write(glint);
            // the rest of the jar, which is never fetched
            zip.putNextEntry(new ZipEntry("assets/minecraft/textures/misc/other.bin"));
            // 200,000 zero bytes make the jar large enough that a whole-jar fetch would stand out
            // among the requests.
            zip.write(new byte[200_000]);
        }
        put("client.jar", jar.toByteArray());
        Path config = Files.createDirectories(game.resolve("config"));
        Files.writeString(config.resolve("awerialspackeditor.json"), "{\"toggles\":{\"legacy_glint\":true}}");
        start();
        Path built = game.resolve("resourcepacks/AwerialsPackEditor/assets/minecraft/textures/misc/enchanted_glint_item.png");
        // Ticks until the pack file exists, for up to 15 seconds.
        tickUntil(() -> Files.isRegularFile(built));

        assertArrayEquals(glint, Files.readAllBytes(config.resolve("awerialspackeditor/legacy_glint.png")));
        try (class_1011 img = class_1011.method_49277(Files.readAllBytes(built))) {
            assertEquals(0xff8040c0, img.method_61940(5, 5));
        }
        // Each logged request for client.jar must end in a range such as bytes=a-b, and none may
        // ask for 0 through the jar's last byte.
        List<String> asked = site.requests.stream().filter(r -> r.contains("client.jar")).toList();
        assertFalse(asked.isEmpty());
        // only ranges, none of them the whole jar
        for (String r : asked) assertTrue(r.matches(".* bytes=\\d*-\\d*") && !r.endsWith("=0-" + (jar.size() - 1)), r);
    }
}
