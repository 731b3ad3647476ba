/*
 * Fetches a JSON document on a daemon thread and keeps its version, title and message list in
 * volatile static fields. Until a fetch succeeds, newerVersion and latestTitle see null and check
 * sees an empty list. check joins the messages with a line for a newer version. It records each
 * line it shows in a JSON array in the config folder, so the same text is not shown again after a
 * restart.
 */
package com.ralrazo.packeditor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * What the website announces: the newest version of the editor with its title, and messages for
 * players, each shown in chat once.
 */
public final class Announcements {
    private Announcements() {
    }

    /** Null until fetched. */
    private static volatile String version, title;
    private static volatile List<String> messages = List.of();

    /** The lines already shown in chat. */
    private static Path seenFile() {
        return FabricLoader.getInstance().getConfigDir()
                .resolve("awerialspackeditor").resolve("announcements_seen.json");
    }

    /** Fetches the announcements on a background thread, then runs onDone on the client thread. */
    public static void fetch(class_310 client, Runnable onDone) {
        Thread t = new Thread(() -> {
            try {
                HttpRequest req = HttpRequest.newBuilder(URI.create("https://packeditor.example/announcements.json"))
                        .timeout(Duration.ofSeconds(10)).build();
                HttpResponse<String> r = Stats.HTTP.send(req, HttpResponse.BodyHandlers.ofString());
                // Any status other than 200 leaves the earlier values in place and never runs
                // onDone, and so does any exception below.
                if (r.statusCode() != 200) return;
                JsonObject o = JsonParser.parseString(r.body()).getAsJsonObject();
                List<String> m = new ArrayList<>();
                for (JsonElement e : o.getAsJsonArray("messages")) m.add(e.getAsString());
                // All three values are parsed before any field is set, so a response that lacks
                // one of them changes nothing.
                String v = o.get("version").getAsString();
                title = o.get("title").getAsString();
                messages = m;
                // version is written last, so a reader that sees the new version through
                // newerVersion also sees the title and messages written before it.
                version = v;
                client.execute(onDone);
            } catch (Exception e) {
                PackEditorClient.LOGGER.debug("Announcements: {}", e.toString());
            }
        }, "APE announcements");
        // As a daemon, the thread does not keep the JVM alive if the request is still waiting at
        // exit.
        t.setDaemon(true);
        t.start();
    }

    /** The announced version when it is newer than the running one, else null. */
    public static String newerVersion() {
        String v = version;
        if (v == null) return null;
        String[] a = v.split("\\."), b = FabricLoader.getInstance().getModContainer("awerialspackeditor")
                .map(m -> m.getMetadata().getVersion().getFriendlyString()).orElse("0").split("\\.");
        // Parts are compared as numbers from the left, and a missing part counts as 0. "1.10.0"
        // against a running "1.9.2" returns at 10 > 9, while "1.2" against "1.2.0" ends equal and
        // gives null. Without the mod container, the running version is "0".
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int d = Integer.compare(number(a, i), number(b, i));
            if (d != 0) return d > 0 ? v : null;
        }
        return null;
    }

    /** Part i of a dotted version; 0 when missing or not a number. */
    private static int number(String[] parts, int i) {
        try {
            // Everything from the first non-digit is cut, so "3-beta" reads as 3. "beta" leaves
            // "", and parseInt's NumberFormatException falls to 0, as does an index past the end.
            return Integer.parseInt(parts[i].replaceFirst("\\D.*", ""));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The newest release's title. */
    public static String latestTitle() {
        return title;
    }

    /** Shows in chat the messages and the newer version not shown before. */
    public static void check(class_310 client) {
        List<String> lines = new ArrayList<>(messages);
        String v = newerVersion();
        if (v != null) lines.add("✦ Pack Editor " + v + " is out: " + title);
        try {
            Path f = seenFile();
            // A malformed seen file throws here before any line is shown, so nothing is shown for
            // that call.
            JsonArray seen = Files.isRegularFile(f)
                    ? JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonArray() : new JsonArray();
            int before = seen.size();
            for (String line : lines) {
                // Lines match by exact text, so a message whose wording changes counts as new.
                if (seen.contains(new JsonPrimitive(line))) continue;
                client.field_1705.method_1743().method_1812(class_2561.method_43470(line));
                seen.add(line);
            }
            // Nothing is written when every line was already seen. If the write fails after
            // showing, those lines show again on the next check.
            if (seen.size() == before) return;
            Files.createDirectories(f.getParent());
            Files.writeString(f, seen.toString(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            PackEditorClient.LOGGER.warn("Couldn't remember the shown announcements: {}", e.toString());
        }
    }
}
