/*
 * Opens the preference screen over the editor, sets the first sound's slider by clicking, and
 * applies it. It then restarts the client on the same game folder to check the saved level and how
 * the playback volume is worked out from it.
 */
package com.ralrazo.packeditor;

import static org.junit.jupiter.api.Assertions.*;

import com.ralrazo.packeditor.gui.PackEditorScreen;
import com.ralrazo.packeditor.gui.PreferenceScreen;

import java.nio.file.Path;

import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.class_11909;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A sound level applied on the Sounds screen is the volume of that sound after a new start. */
class PvpPreferencesTest {
    @TempDir Path game;

    @Test
    void appliedSoundLevelIsThePlaybackVolumeAfterANewStart() {
        class_310 client = KnotClient.start("--gameDir", game.toString());
        PackEditorScreen editor = new PackEditorScreen(null);
        client.method_1507(editor);
        client.method_1507(new PreferenceScreen(editor, false));
        // the first row's slider (427x240 window: track from x 12, 355 wide) set to 40%, then Apply
        click(client, 154, 75);
        click(client, 350, 215);
        // Apply returns to the editor screen.
        assertSame(editor, client.field_1755);
        // This level of 90 is set after Apply, and the next start does not read it back.
        PvpPreferences.level(PvpPreferences.Sound.values()[0], 90);
        KnotClient.stop(client);

        client = KnotClient.start("--gameDir", game.toString());
        assertEquals(40, PvpPreferences.level(PvpPreferences.Sound.values()[0]));
        // the totem sound plays at its level times master; an unlisted sound keeps vanilla's volume
        assertEquals(0.2f, PvpPreferences.playbackVolume("minecraft:item.totem.use", 1f, 0.7f, 0.5f), 1e-6f);
        // An unlisted sound returns the third argument, 0.7, unchanged.
        assertEquals(0.7f, PvpPreferences.playbackVolume("minecraft:block.stone.break", 1f, 0.7f, 0.5f));
        KnotClient.stop(client);
    }

    private static void click(class_310 client, double x, double y) {
        // The screen must handle the press; the release then follows at the same point.
        assertTrue(client.field_1755.method_25402(new class_11909(x, y, 0), false));
        client.field_1755.method_25406(new class_11909(x, y, 0));
    }
}
