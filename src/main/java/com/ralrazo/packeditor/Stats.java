package com.ralrazo.packeditor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_642;

/**
 * Optional player-count reporting. Opt-out.
 *
 * Pings an endpoint with a random install id. Set share_player_count false in
 * config/awerialspackeditor_stats.json to turn it off.
 */
public final class Stats {
    /** Base URL of the stats endpoint. */
    public static final String SITE = "https://stats.example";

    /**
     * 600,000 ms.
     */
    private static final long INTERVAL_MS = 10 * 60 * 1000; // one ping per 10 minutes while in-game

    static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5)).build();

    /**
     * Reporting stays on until the settings file says otherwise.
     */
    private static boolean enabled = true;
    /** Random secret paired with the install id, used to sign the visit badge. */
    private static String badgeSecret;

    private static String id;
    private static long lastPing;

    private Stats() {
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("awerialspackeditor_stats.json");
    }

    /**
     * A read or parse failure is logged; fields not yet read keep their defaults or are generated
     * below.
     */
    public static void load() {
        try {
            if (Files.isRegularFile(file())) {
                JsonObject o = JsonParser.parseString(
                        Files.readString(file(), StandardCharsets.UTF_8)).getAsJsonObject();
                if (o.has("share_player_count")) {
                    enabled = o.get("share_player_count").getAsBoolean();
                }
                if (o.has("id")) {
                    id = o.get("id").getAsString();
                }
                if (o.has("badge_secret")) {
                    badgeSecret = o.get("badge_secret").getAsString();
                }
            }
        } catch (Exception e) {
            PackEditorClient.LOGGER.warn("Could not read stats settings", e);
        }
        if (id == null || badgeSecret == null) {
            if (id == null) id = UUID.randomUUID().toString();
            if (badgeSecret == null) {
                // Both halves are needed to sign a visit, so make sure a stored id always pairs
                // with a stored secret.
                badgeSecret = UUID.randomUUID().toString().replace("-", "")
                        + UUID.randomUUID().toString().replace("-", "");
            }
            // Saves only when an id or secret had to be generated, so a stored pair is never
            // replaced.
            save();
        }
    }

    private static void save() {
        JsonObject o = new JsonObject();
        o.addProperty("share_player_count", enabled);
        o.addProperty("id", id);
        o.addProperty("badge_secret", badgeSecret);
        try {
            Files.createDirectories(file().getParent());
            // The whole file is rewritten; a failed write is only logged, and the values stay in
            // memory for this session.
            Files.writeString(file(), o.toString(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            PackEditorClient.LOGGER.warn("Could not save stats settings", e);
        }
    }

    public static boolean enabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
        save();
    }

    /** The secret that signs this install's visit badge, so the visit URL can be formed. */
    static String badgeSecret() {
        return badgeSecret;
    }

    /** The badge is always shown. */
    public static boolean badgeEnabled() {
        return true;
    }

    /**
     * The server the player is currently on, normalised (lowercase, no default port), or
     * {@code null} when they are not on a public multiplayer server. Single-player worlds,
     * LAN games and private hosts return null.
     */
    static String publicServer(class_310 client) {
        class_642 entry = client.method_1558();
        if (entry == null || entry.method_2994() || client.method_1542()) return null;
        String address = entry.field_3761.trim().toLowerCase(Locale.ROOT);
        // The default port is dropped, so "Play.Example.net:25565" becomes "play.example.net".
        if (address.endsWith(":25565")) address = address.substring(0, address.length() - ":25565".length());
        // The port is stripped only for the host checks; a non-default port stays in the returned
        // address, e.g. "play.example.net:25566".
        String host = address.replaceAll(":\\d+$", "");
        // Drop hosts a public server browser could never lead anywhere: dotless names,
        // loopback and local/LAN ranges.
        if (!host.contains(".") || host.equals("localhost")
                || host.endsWith(".local")
                || host.matches("^(10|127)\\..*|^192\\.168\\..*"
                + "|^172\\.(1[6-9]|2\\d|3[01])\\..*|^169\\.254\\..*")) return null;
        // Capped at 80 characters.
        return address.length() > 80 ? address.substring(0, 80) : address;
    }

    /** Called every client tick; sends a ping at most once per {@link #INTERVAL_MS}. */
    public static void tick(class_310 client) {
        // Development environments never ping.
        if (SITE.isEmpty() || !enabled || client.field_1724 == null
                || FabricLoader.getInstance().isDevelopmentEnvironment()) {
            return;
        }
        long now = System.currentTimeMillis();
        // lastPing starts at 0, so the first eligible tick pings at once.
        if (now - lastPing < INTERVAL_MS) {
            return;
        }
        // Stamped before sending, so a failed ping still waits a full interval before the next
        // try.
        lastPing = now;

        String version = FabricLoader.getInstance().getModContainer("awerialspackeditor")
                .map(m -> m.getMetadata().getVersion().getFriendlyString()).orElse("?");
        JsonObject body = new JsonObject();
        body.addProperty("id", id);
        body.addProperty("version", version);
        String server = publicServer(client);
        if (server != null) {
            // Only the public server address is added — never a username.
            body.addProperty("server", server);
            body.addProperty("logo", Badges.logoOn());
            body.addProperty("logosSeen", Badges.logosSeen());
        }

        HttpRequest req = HttpRequest.newBuilder(URI.create(SITE + "/api/ping"))
                .timeout(Duration.ofSeconds(10))
                .header("content-type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                .build();
        // Sent asynchronously with failures swallowed and the response discarded, so the tick
        // never waits on the network.
        HTTP.sendAsync(req, HttpResponse.BodyHandlers.discarding()).exceptionally(e -> null);
    }
}
