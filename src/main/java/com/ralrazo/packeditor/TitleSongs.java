/*
 * Keeps the picked title song in memory and in a text file, and plays it. tickPlayback starts the
 * sound event named by the pick in the mod's namespace. It starts it again once it has stopped or
 * when the pick changes, while stopPlaying ends it. activeHere tells whether the pick applies on
 * the current screen. addWheel puts a button on the title screen that opens TitleSongsScreen.
 */
package com.ralrazo.packeditor;

import com.ralrazo.packeditor.gui.TitleSongsScreen;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_3414;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_4185;
import net.minecraft.class_7919;

/**
 * The title-screen songs that replace the menu music. Each is one of the mod's
 * sound events (assets/awerialspackeditor/sounds.json); the pick is kept in
 * {@code config/awerialspackeditor/title_song.txt}.
 */
public final class TitleSongs {
    private TitleSongs() {}

    /** A song: its sound event path and "Title - Artist". */
    public record Song(String id, String title) {}

    /**
     * Each id is the path of a sound event under PackEditorClient.MOD_ID, as tickPlayback builds
     * it.
     */
    private static final List<Song> SONGS = List.of(
            new Song("title_song_1", "Song 1 - Placeholder"),
            new Song("title_song_2", "Song 2 - Placeholder"),
            new Song("title_song_3", "Song 3 - Placeholder"),
            new Song("title_song_4", "Song 4 - Placeholder"));

    private static final String WHEEL = "♫";

    /**
     * Null means no pick; otherwise it holds the file's trimmed text.
     */
    private static String selected;
    /**
     * The id the current sound was started with, kept apart from selected so that a new pick can
     * be noticed.
     */
    private static String playingId;
    private static class_1113 playing;

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("awerialspackeditor").resolve("title_song.txt");
    }

    /** Reads the pick at start. */
    public static void load() {
        selected = null;
        try {
            // Trimmed, so a trailing newline in the file does not become part of the id.
            if (Files.isRegularFile(file())) selected = Files.readString(file(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            PackEditorClient.LOGGER.warn("Could not read the title song", e);
        }
    }

    public static List<Song> songs() { return SONGS; }

    /** Id of the picked song, or null. */
    public static String selected() { return selected; }

    /** Picks a song and saves the pick at once. */
    public static void select(String id) throws IOException {
        // The file is written before selected changes, so a failed write throws and keeps the old
        // pick.
        Files.createDirectories(file().getParent());
        Files.writeString(file(), id, StandardCharsets.UTF_8);
        selected = id;
    }

    /** Whether the picked song should play: a song is picked and the title screen (or the picker) is open. */
    public static boolean activeHere() {
        class_437 s = class_310.method_1551().field_1755;
        return selected != null && (s instanceof class_442 || s instanceof TitleSongsScreen);
    }

    /** Starts the picked song, again when it ended or when another one was picked. */
    public static void tickPlayback() {
        var sounds = class_310.method_1551().method_1483();
        // A running sound whose id no longer matches the pick is stopped first, so the branch
        // below starts the new one.
        if (playing != null && !selected.equals(playingId)) stopPlaying();
        // playing stays set after a song ends, so this branch also restarts it once the check
        // reports it as no longer playing.
        if (playing == null || !sounds.method_4877(playing)) {
            playing = class_1109.method_4759(class_3414.method_47908(class_2960.method_60655(PackEditorClient.MOD_ID, selected)));
            playingId = selected;
            sounds.method_4873(playing);
        }
    }

    public static void stopPlaying() {
        // Does nothing when no sound has been started.
        if (playing == null) return;
        class_310.method_1551().method_1483().method_4870(playing);
        playing = null;
    }

    /** Adds the title screen's button that opens the song picker, once. */
    public static void addWheel(class_437 titleScreen) {
        List<class_339> buttons = Screens.getButtons(titleScreen);
        // The button is found by its label, so calling this again on the same screen adds no
        // second button.
        if (buttons.stream().anyMatch(b -> b.method_25369().getString().equals(WHEEL))) return;
        // The button is placed in the top-right corner as a 20 px square, at x = width − 24 and y
        // = 4.
        buttons.add(class_4185.method_46430(class_2561.method_43470(WHEEL),
                        b -> class_310.method_1551().method_1507(new TitleSongsScreen(titleScreen)))
                .method_46434(titleScreen.field_22789 - 24, 4, 20, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43470("Title songs"))).method_46431());
    }
}
