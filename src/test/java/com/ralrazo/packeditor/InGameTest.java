/*
 * Base for tests that drive the mod's mixin handlers in a running client. Each test launches the
 * client on its own temp game folder with start, then builds a world and players with join and
 * player. It calls handlers by reflection through hook, sets their shadowed fields with shadow,
 * and reads recorded draw calls with drawn. The public fields of Effects are snapshotted before
 * each test and written back after it, and the client is stopped, so settings do not leak between
 * tests.
 */
package com.ralrazo.packeditor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.class_1011;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_746;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** An in-game job's test: the game started with a config, a world joined, and the mixin handlers called as the hooks would. */
abstract class InGameTest {
    @TempDir Path game;
    class_310 client;
    /**
     * Snapshot of every public field of Effects, taken before each test and keyed by Field.
     */
    private final Map<Field, Object> effects = new HashMap<>();

    @BeforeEach
    void keepEffects() throws Exception {
        // getFields sees only public fields, so only those are restored; f.get(null) requires them
        // to be static.
        for (Field f : Effects.class.getFields()) effects.put(f, f.get(null));
    }

    @AfterEach
    void restoreEffects() throws Exception {
        for (var e : effects.entrySet()) e.getKey().set(null, e.getValue());
        // The client is stopped only if start ran; tests that never start leave client null.
        if (client != null) KnotClient.stop(client);
    }

    /** Starts the game with this config/awerialspackeditor.json (null: none). */
    class_310 start(String config) throws Exception {
        if (config != null) write("config/awerialspackeditor.json", config.getBytes());
        // The client is kept in the field so that restoreEffects can stop it.
        return client = KnotClient.start("--gameDir", game.toString());
    }

    /** Joins a new world as a player at 0, 64, 0. */
    class_746 join() {
        // Each call builds a fresh world, so a second join drops the first world's entities and
        // state.
        client.field_1687 = new class_638();
        // The player is set and listed in the world before the join callbacks run, so the
        // callbacks see it.
        client.field_1724 = at(new class_746(), 0, 0);
        // Runs every registered JOIN callback, with null for the handler and the packet sender.
        for (var j : ClientPlayConnectionEvents.JOIN.callbacks()) j.onPlayReady(null, null, client);
        return client.field_1724;
    }

    /** Another player, at x, 64, z in the world. */
    class_742 player(double x, double z) {
        return at(new class_742(), x, z);
    }

    <T extends class_742> T at(T p, double x, double z) {
        p.method_29495(new class_243(x, 64, z));
        // Without a world, the player is only positioned and not listed.
        if (client.field_1687 != null) client.field_1687.entities.add(p);
        return p;
    }

    void write(String path, byte[] content) throws Exception {
        // createDirectories returns the parent directory, and the file name is resolved onto it,
        // so missing folders are made first.
        Files.write(Files.createDirectories(game.resolve(path).getParent()).resolve(game.resolve(path).getFileName()), content);
    }

    /** Writes a PNG of one colour. */
    void png(String path, int w, int h, int argb) throws Exception {
        class_1011 img = new class_1011(w, h, true);
        img.method_4326(0, 0, w, h, argb);
        Files.createDirectories(game.resolve(path).getParent());
        img.method_4314(game.resolve(path));
    }

    /** Calls a mixin's handler awerialspackeditor$name on an instance, as its hook would. */
    static Object hook(Object mixin, String name, Object... args) throws Exception {
        // The first declared method with the prefixed name is called, so overloads cannot be told
        // apart. args must match its parameters, or invoke throws.
        for (Method m : mixin.getClass().getDeclaredMethods()) {
            if (!m.getName().equals("awerialspackeditor$" + name)) continue;
            m.setAccessible(true);
            return m.invoke(mixin, args);
        }
        throw new NoSuchMethodException(name);
    }

    /** Sets a mixin's shadowed field. */
    static <T> T shadow(T mixin, String field, Object value) throws Exception {
        Field f = mixin.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(mixin, value);
        return mixin;
    }

    /** The draw calls of one kind. */
    static List<List<Object>> drawn(class_332 ctx, String kind) {
        // Each recorded draw is a list whose first element is its kind; the tests read the later
        // elements by index.
        return ctx.drawn.stream().filter(d -> d.get(0).equals(kind)).toList();
    }
}
