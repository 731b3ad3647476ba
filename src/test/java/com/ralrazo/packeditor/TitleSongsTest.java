/*
 * Drives the title-screen song picker from end to end. A click picks the second song, and the pick
 * survives a restart in the same game directory but not in another one. A music tick then plays
 * the song's sound until the title screen is left and playback is stopped. Clicks are given as
 * points on the 427x240 window, so any change to the picker's layout moves them.
 */
package com.ralrazo.packeditor;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.ralrazo.packeditor.gui.TitleSongsScreen;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.class_11909;
import net.minecraft.class_1113;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A song picked on the title screen's picker is saved, kept over a new start and played on the title screen. */
class TitleSongsTest {
    @TempDir Path game;
    @TempDir Path otherGame;

    @Test
    void pickedSongIsSavedKeptAndPlayed() throws Exception {
        class_310 client = KnotClient.start("--gameDir", game.toString());
        // the title screen's song button (top right of the 427x240 window) opens the picker
        assertTrue(client.field_1755.method_25402(new class_11909(410, 10, 0), false));
        TitleSongsScreen picker = assertInstanceOf(TitleSongsScreen.class, client.field_1755);
        // the second card: panel at 12,12, two columns of 185x58 cards
        assertTrue(picker.method_25402(new class_11909(220, 70, 0), false));
        // The check holds only if songs() lists the cards in the order they are drawn, with index
        // 1 being the card clicked above.
        TitleSongs.Song song = TitleSongs.songs().get(1);
        assertEquals(song.id(), TitleSongs.selected());
        KnotClient.stop(client);

        // the pick is read at start from the game's config
        KnotClient.stop(KnotClient.start("--gameDir", otherGame.toString()));
        assertNull(TitleSongs.selected());
        client = KnotClient.start("--gameDir", game.toString());
        assertEquals(song.id(), TitleSongs.selected());
        // a music tick on the title screen, as TitleMusicMixin runs it
        assertTrue(TitleSongs.activeHere());
        TitleSongs.tickPlayback();
        class_1113 playing = client.method_1483().playing().get(0);
        assertEquals("awerialspackeditor:" + song.id(), playing.method_4775().toString());
        // The same id must also be a key of the bundled sounds.json, which ties the picked song to
        // a registered sound.
        try (InputStream in = getClass().getResourceAsStream("/assets/awerialspackeditor/sounds.json")) {
            assertTrue(JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().has(song.id()));
        }
        // leaving the title screen stops it
        client.method_1507(null);
        assertFalse(TitleSongs.activeHere());
        // Leaving the screen only turns activeHere false; the sound list is empty only after
        // stopPlaying.
        TitleSongs.stopPlaying();
        assertTrue(client.method_1483().playing().isEmpty());
        KnotClient.stop(client);
    }
}
