/*
 * Base for tests of features that reach the website. Before each test it starts Website on port
 * 443 over a temp data folder that put fills, marks the run as not a development environment, and
 * points the shared config folder at another temp folder. After each test it stops the client, if
 * one was started, and then the site. Tests start the client on the temp game folder, join a world
 * with a player list, and wait for background work with tickUntil.
 */
package com.ralrazo.packeditor;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_746;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import website.Website;

/** A network job's test: the website's stand-in on 443 with its data folder, and the mod started in a game folder. */
abstract class OnlineTest {
    @TempDir Path game;
    @TempDir Path data;
    @TempDir Path shared;
    Website site;
    class_310 client;

    @BeforeEach
    void startSite() throws Exception {
        site = Website.start(data, 443);
        // a player's game: no development environment, with its own shared config folder
        System.setProperty("fabric.development", "false");
        // A separate shared folder for each test keeps one test's synced files out of the next.
        System.setProperty("awerialspackeditor.shared", shared.toString());
    }

    @AfterEach
    void stopSite() {
        if (client != null) KnotClient.stop(client);
        site.stop();
    }

    class_310 start() {
        return client = KnotClient.start("--gameDir", game.toString());
    }

    /** Ticks the client (20 a second) until done, for at most 15 seconds. */
    void tickUntil(BooleanSupplier done) throws InterruptedException {
        // 300 rounds of one tick and a 50 ms sleep give the 15 seconds; the condition is checked
        // before each tick.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            KnotClient.tick(client);
            Thread.sleep(50);
        }
        // The condition is checked once more after the loop, so a timeout fails the test instead
        // of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    /** Joins a world whose player list has the player and the others. */
    void join(UUID... others) {
        client.field_1687 = new class_638();
        client.field_1724 = new class_746();
        client.connection = new class_634();
        // The list always starts with the client's own profile, under the session's UUID and the
        // name Player, followed by any others.
        client.connection.players.add(new class_640(new GameProfile(client.method_1548().method_44717(), "Player")));
        for (UUID o : others) client.connection.players.add(new class_640(new GameProfile(o, "Other")));
        // The callbacks receive this connection, which holds the player list.
        for (var j : ClientPlayConnectionEvents.JOIN.callbacks()) j.onPlayReady(client.connection, null, client);
    }

    /** A PNG of one colour. */
    static byte[] png(int w, int h, int argb) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, argb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Writes a file of the website's data folder. */
    void put(String path, byte[] content) throws Exception {
        Path f = data.resolve(path);
        Files.createDirectories(f.getParent());
        Files.write(f, content);
    }

    void put(String path, String json) throws Exception {
        // Text is stored as UTF-8.
        put(path, json.getBytes(StandardCharsets.UTF_8));
    }
}
