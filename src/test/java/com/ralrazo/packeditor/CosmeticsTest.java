package com.ralrazo.packeditor;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Cosmetics fetched at start, one picked and registered with the badge, and another player's looked up. */
class CosmeticsTest extends OnlineTest {
    @Test
    void fetchedPickedRegisteredAndOthersLookedUp() throws Exception {
        put("cosmetics.json", "[{\"id\":1,\"kind\":\"cape\",\"name\":\"Purple Cape\",\"updated\":5},"
                + "{\"id\":2,\"kind\":\"aura\",\"name\":\"Sparks\",\"updated\":5,\"data\":{\"particle\":\"end_rod\"}}]");
        put("cosmetics/1.png", png(64, 32, 0xff8000ff));
        // another player's install has registered its badge with an aura on
        UUID other = UUID.randomUUID();
        HttpResponse<String> r = Stats.HTTP.send(HttpRequest.newBuilder(URI.create("https://badges.example/api/badge/register"))
                .POST(HttpRequest.BodyPublishers.ofString("{\"uuid\":\"" + other + "\",\"secret\":\"s\",\"remove\":false,"
                        + "\"cosmetics\":{\"aura\":2}}")).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, r.statusCode());

        start();
        tickUntil(() -> Cosmetics.all().size() == 2);
        assertTrue(Files.isRegularFile(game.resolve("config/awerialspackeditor/presets/cosmetics/cape_1_5.png")));
        Cosmetics.pick("cape", 1);
        join(other);
        String me = client.method_1548().method_44717().toString();
        tickUntil(() -> Badges.logoOn() && Badges.has(other));
        assertEquals("{\"cape\":1}", site.badges.get(me).get("cosmetics").toString());
        assertEquals("Sparks", Cosmetics.worn(other, "aura").name());
    }
}
