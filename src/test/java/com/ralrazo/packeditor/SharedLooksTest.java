/*
 * Uploads a crosshair drawing as a shared look, deletes it locally, downloads it back by the id
 * the site returned, and checks the bytes match. An id the site does not hold fails the future
 * with a readable message.
 */
package com.ralrazo.packeditor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** A look shared to the website and taken back by its id. */
class SharedLooksTest extends OnlineTest {
    @Test
    void lookUploadedAndDownloadedById() throws Exception {
        start();
        byte[] dot = png(9, 9, 0xffff0000);
        Path drawing = Files.createDirectories(Drawings.dir(Category.CROSSHAIR)).resolve("Dot.png");
        Files.write(drawing, dot);
        String id = SharedLooks.upload(Map.of(Category.CROSSHAIR, "drawn:Dot"), VariantRegistry.get()).get(20, TimeUnit.SECONDS);
        assertTrue(site.looks.containsKey(id));

        // With the local file deleted, only the download can put the drawing back.
        Files.delete(drawing);
        String pick = SharedLooks.download(id).get(20, TimeUnit.SECONDS).get(Category.CROSSHAIR);
        assertTrue(pick.startsWith("drawn:"));
        // substring(6) strips the drawn: prefix, leaving the file name.
        assertArrayEquals(dot, Files.readAllBytes(Drawings.dir(Category.CROSSHAIR).resolve(pick.substring(6) + ".png")));

        // The failure surfaces as the cause of the ExecutionException thrown by get().
        ExecutionException gone = assertThrows(ExecutionException.class, () -> SharedLooks.download("abcdef12").get());
        assertEquals("that shared look isn't on the website any more", gone.getCause().getMessage());
    }
}
