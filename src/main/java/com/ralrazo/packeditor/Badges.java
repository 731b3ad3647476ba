/*
 * Shows a logo beside the names of players who have turned the badge on, and registers the local
 * player's badge with a web service. The client calls tick every tick, and tick drives everything
 * else. It re-registers the signed-in account when that account changes or its registration grows
 * stale. Every 30 seconds it also sends up to 100 online player UUIDs, those with a missing or
 * stale cached answer, to be looked up. Lookups run asynchronously and fill KNOWN and Cosmetics,
 * while registration runs on a daemon thread and sets registeredFor on success. has, logoOn,
 * logosSeen and withLogo only read this shared state.
 */
package com.ralrazo.packeditor;

import com.ralrazo.packeditor.compat.Gui;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_7427;
import net.minecraft.class_7428;

/**
 * The "Logo by my name" badge: registers this player's badge with the website and looks up
 * which other online players have theirs on, so their names can show the logo.
 */
public final class Badges {
    private Badges() {
    }

    /** The logo glyph, drawn with the mod's badge font. */
    private static final class_2561 LOGO =
            class_2561.method_43470("\ue000")
                    .method_10862(Gui.font(class_2583.field_24360,
                            class_2960.method_60655("awerialspackeditor", "badge")));

    /**
     * One cached lookup answer: has is whether the player had the badge, and at is the tick time
     * of the batch that asked, which tick uses for its 90-second staleness check.
     */
    private record Known(boolean has, long at) {
    }

    /**
     * A concurrent map, because the HTTP callback thread writes it while the client thread reads
     * it.
     */
    private static final Map<UUID, Known> KNOWN = new ConcurrentHashMap<>();
    /** The UUID the website last confirmed a badge for; only that exact UUID may draw the logo. */
    private static volatile UUID registeredFor;
    /**
     * lastRegister starts 30 minutes in the past, so now - lastRegister exceeds 30 minutes on the
     * first tick and registration runs at once. lastLookup starts at zero, so the first lookup is
     * also due immediately.
     */
    private static long lastRegister = -1800_000, lastLookup;
    /** Last UUID a registration was attempted for; {@link #registerSoon()} clears it. */
    private static volatile UUID triedFor;
    /**
     * Set while a lookup request is in flight, so tick never starts a second one.
     */
    private static volatile boolean busy;

    /** True when this player shows the logo: for the local player, registered and on; for others, as last looked up. */
    public static boolean has(UUID id) {
        if (id == null) return false;
        UUID self = class_310.method_1551().method_1548().method_44717();
        // The local player never comes from KNOWN, because tick leaves it out of lookups. Only a
        // confirmed registration for this exact UUID, with the badge enabled, counts.
        if (id.equals(self)) return id.equals(registeredFor) && Stats.badgeEnabled();
        Known k = KNOWN.get(id);
        return k != null && k.has;
    }

    /** True when this install's own badge is on and registered for the player signed in right now. */
    public static boolean logoOn() {
        UUID me = class_310.method_1551().method_1548().method_44717();
        return Stats.badgeEnabled() && me != null && me.equals(registeredFor);
    }

    /** How many online players are known to have the badge on. */
    public static int logosSeen() {
        class_634 conn = class_310.method_1551().method_1562();
        if (conn == null) return 0;
        int n = 0;
        // Walks the current player list, so players who have left are not counted even if they
        // remain cached.
        for (class_640 e : conn.method_2880()) {
            Known k = KNOWN.get(Gui.profileId(e));
            if (k != null && k.has) n++;
        }
        return n;
    }

    /** Logo (if owned) in front of a line; otherwise the line unchanged. */
    public static class_2561 withLogo(UUID id, class_2561 name) {
        if (name != null && has(id)) {
            // Builds logo, a space, then the original line as one composed component.
            return class_2561.method_43473()
                    .method_10852(LOGO).method_10852(class_2561.method_43470(" ")).method_10852(name);
        }
        return name;
    }

    /** Rerun registration on the next tick. */
    public static void registerSoon() {
        // Pushing lastRegister 30 minutes back makes the refresh condition true on the next tick.
        // Clearing triedFor lets the account count as switched again.
        lastRegister = -1800_000;
        triedFor = null;
    }

    /** Client tick: keep the registration fresh and refresh the cache of names shown. */
    public static void tick(class_310 client) {
        if ("https://badges.example".isEmpty()) return;
        class_634 conn = client.method_1562();
        if (conn == null || client.field_1724 == null) return;
        long now = System.currentTimeMillis();
        UUID me = client.method_1548().method_44717();
        // Switched means the signed-in UUID has been neither confirmed nor attempted, giving one
        // immediate attempt per new account. After a failed attempt at time t, it retries once
        // more than 5 minutes have passed. A confirmed registration is refreshed only after 30
        // minutes.
        boolean switched = me != null && !me.equals(registeredFor) && !me.equals(triedFor);
        if (me != null && Stats.badgeEnabled()
                && (switched
                || (!me.equals(registeredFor) && now - lastRegister > 5 * 60_000)
                || now - lastRegister > 30 * 60_000)) {
            // Recording the attempt before the request goes out stops switched from firing on
            // every tick while the thread is still running.
            triedFor = me;
            lastRegister = now; // throttle repeats during an outage
            register(client.method_1548(), false);
        }
        // Lookups pause while one is in flight, for 30 seconds after the last one, and during the
        // five-minute back-off.
        if (busy || now - lastLookup < 30_000 || now < backOffUntil) return;
        lastLookup = now;
        UUID self = client.method_1548().method_44717();
        List<String> ask = new ArrayList<>();
        for (class_640 e : conn.method_2880()) {
            UUID id = Gui.profileId(e);
            if (id == null || id.equals(self)) continue;
            Known k = KNOWN.get(id);
            // Answers older than 90 seconds are asked again. With a 30-second cadence, a player
            // looked up at t is next asked on the first lookup after t + 90 s.
            if (k == null || now - k.at > 90_000) ask.add(id.toString());
            // At most 100 ids go in one request. Players left out keep missing or stale entries,
            // so later lookups pick them up.
            if (ask.size() >= 100) break;
        }
        if (!ask.isEmpty()) lookup(ask, now);
    }

    /** A failed lookup pauses further lookups for five minutes. */
    private static volatile long backOffUntil;

    /**
     * Raises busy before sending. whenComplete clears it whether the request succeeded, got a bad
     * status or threw.
     */
    private static void lookup(List<String> ids, long now) {
        busy = true;
        JsonObject body = new JsonObject();
        JsonArray arr = new JsonArray();
        ids.forEach(arr::add);
        body.add("ids", arr);
        HttpRequest req = HttpRequest.newBuilder(URI.create("https://badges.example" + "/api/badge/lookup"))
                .timeout(Duration.ofSeconds(10)).header("content-type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        Stats.HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofString())
                .thenAccept(r -> {
                    // On a non-200 status, cached answers stay as they were and lookups pause for
                    // five minutes.
                    if (r.statusCode() != 200) { backOffUntil = System.currentTimeMillis() + 300_000; return; }
                    Set<String> have = new HashSet<>();
                    // A malformed body throws inside thenAccept. whenComplete then sees the
                    // exception and starts the same back-off.
                    JsonObject res = JsonParser.parseString(r.body()).getAsJsonObject();
                    for (JsonElement e : res.getAsJsonArray("have")) have.add(e.getAsString());
                    JsonObject cos = res.has("cosmetics") && res.get("cosmetics").isJsonObject()
                            ? res.getAsJsonObject("cosmetics") : new JsonObject();
                    // Every asked id gets an entry, with false when it is absent from "have", so
                    // players without a badge are not asked again for 90 seconds. Cosmetics
                    // receives null when the response has no object for that id.
                    for (String s : ids) {
                        KNOWN.put(UUID.fromString(s), new Known(have.contains(s), now));
                        Cosmetics.setOthers(UUID.fromString(s),
                                cos.has(s) && cos.get(s).isJsonObject() ? cos.getAsJsonObject(s) : null);
                    }
                })
                .whenComplete((v, e) -> {
                    if (e != null) backOffUntil = System.currentTimeMillis() + 300_000;
                    busy = false;
                });
    }

    /**
     * Does nothing in a development environment or when the session has no UUID. Otherwise it
     * builds and sends the request on its own thread, with remove choosing between turning the
     * badge on and taking it off.
     */
    private static void register(class_320 user, boolean remove) {
        if (FabricLoader.getInstance().isDevelopmentEnvironment()) return;
        String uuid = user.method_44717() == null ? null : user.method_44717().toString();
        if (uuid == null) return;
        Thread t = new Thread(() -> {
            JsonObject body = new JsonObject();
            body.addProperty("uuid", uuid);
            body.addProperty("secret", Stats.badgeSecret());
            body.addProperty("remove", remove);
            body.add("cosmetics", Cosmetics.mineJson());
            // Sign with the player's Mojang key pair when there is one; without it nothing is attached.
            try {
                // Waits up to five seconds for the key pair. A timeout or any signing failure is
                // swallowed, and the request is sent without a proof.
                Optional<class_7427> keys = class_310.method_1551().method_43590()
                        .method_46522().get(5, TimeUnit.SECONDS);
                if (keys.isPresent()) {
                    class_7427 keyPair = keys.get();
                    class_7428.class_7443 data = keyPair.comp_742().comp_767();
                    // The payload ties the UUID, the current time and the action together. It is
                    // signed with the private key using SHA256withRSA, and sent with the public
                    // key, the key's expiry and the signature that came with the key data.
                    String payload = "ralrazo-badge|" + uuid + "|" + System.currentTimeMillis() + "|" + (remove ? "remove" : "add");
                    Signature sig = Signature.getInstance("SHA256withRSA");
                    sig.initSign(keyPair.comp_741());
                    sig.update(payload.getBytes(StandardCharsets.UTF_8));
                    Base64.Encoder b64 = Base64.getEncoder();
                    JsonObject proof = new JsonObject();
                    proof.addProperty("payload", payload);
                    proof.addProperty("expiresAt", data.comp_769().toEpochMilli());
                    proof.addProperty("publicKey", b64.encodeToString(data.comp_770().getEncoded()));
                    proof.addProperty("keySignature", b64.encodeToString(data.comp_771()));
                    proof.addProperty("signature", b64.encodeToString(sig.sign()));
                    body.add("proof", proof);
                }
            } catch (Exception ignored) {
            }
            try {
                HttpRequest req = HttpRequest.newBuilder(URI.create("https://badges.example" + "/api/badge/register"))
                        .timeout(Duration.ofSeconds(15)).header("content-type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
                HttpResponse<String> r = Stats.HTTP.send(req, HttpResponse.BodyHandlers.ofString());
                if (r.statusCode() == 200) {
                    // Only a 200 changes registeredFor. A failure leaves it unchanged, so tick
                    // retries after five minutes while the account is unconfirmed.
                    registeredFor = remove ? null : user.method_44717();
                    PackEditorClient.LOGGER.info("Logo by my name: {} ({})",
                            remove ? "removed" : "on",
                            body.has("proof") ? "confirmed with Mojang's key" : "install code");
                } else PackEditorClient.LOGGER.info("Logo by my name: the website said {} {}", r.statusCode(), r.body());
            } catch (Exception e) {
                PackEditorClient.LOGGER.info("Logo by my name: couldn't reach the website ({})", e.toString());
            }
        }, "APE badge");
        // As a daemon thread, a slow request cannot keep the game process alive at exit.
        t.setDaemon(true);
        t.start();
    }
}
