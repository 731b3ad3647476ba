/*
 * Serves cosmetics.json and images from the website's data folder, starts the client, and checks
 * how the mod fetches, caches, picks and shows cosmetics. The first test registers another
 * player's badge directly over Stats.HTTP before the client starts. It then joins a world that
 * lists that player and ticks until the badge and the lookup arrive. The second test feeds aura
 * and hat entries whose names are not valid identifiers, and checks they are skipped without
 * halting the tick.
 */
package com.ralrazo.packeditor;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.UUID;

import com.google.gson.JsonParser;

import net.minecraft.class_1802;
import net.minecraft.class_742;

import org.junit.jupiter.api.Test;

/** Cosmetics fetched at start, one picked and registered with the badge, another player's looked up, and auras drawn. */
class CosmeticsTest extends OnlineTest {
    @Test
    void fetchedPickedRegisteredAndOthersLookedUp() throws Exception {
        put("cosmetics.json", "[{\"id\":1,\"kind\":\"cape\",\"name\":\"Purple Cape\",\"updated\":5},"
                + "{\"id\":2,\"kind\":\"aura\",\"name\":\"Sparks\",\"updated\":5,\"data\":{\"particle\":\"end_rod\"}}]");
        // The cape image is served under its id, 1.
        put("cosmetics/1.png", png(64, 32, 0xff8000ff));
        // another player's install has registered its badge with an aura on
        UUID other = UUID.randomUUID();
        HttpResponse<String> r = Stats.HTTP.send(HttpRequest.newBuilder(URI.create("https://badges.example/api/badge/register"))
                .POST(HttpRequest.BodyPublishers.ofString("{\"uuid\":\"" + other + "\",\"secret\":\"s\",\"remove\":false,"
                        + "\"cosmetics\":{\"aura\":2}}")).build(), HttpResponse.BodyHandlers.ofString());
        // The website must accept the registration before the client looks this player up.
        assertEquals(200, r.statusCode());

        start();
        tickUntil(() -> Cosmetics.all().size() == 2);
        // The cached file name is built from kind, id and updated in the JSON: cape, 1 and 5 give
        // cape_1_5.png.
        assertTrue(Files.isRegularFile(game.resolve("config/awerialspackeditor/presets/cosmetics/cape_1_5.png")));
        Cosmetics.pick("cape", 1);
        join(other);
        String me = client.method_1548().method_44717().toString();
        tickUntil(() -> Badges.logoOn() && Badges.has(other));
        // The pick travels with the player's own badge and is stored on the site under the
        // player's UUID string.
        assertEquals("{\"cape\":1}", site.badges.get(me).get("cosmetics").toString());
        // The other player's aura id 2 resolves to the fetched entry named Sparks.
        assertEquals("Sparks", Cosmetics.worn(other, "aura").name());
    }

    @Test
    void aurasAreDrawnAndNamesThatAreNoIdentifierAreSkipped() throws Exception {
        put("cosmetics.json", "[{\"id\":2,\"kind\":\"aura\",\"name\":\"Dust\",\"updated\":5,\"data\":{\"particle\":\"dust\",\"shape\":\"spiral\"}},"
                + "{\"id\":3,\"kind\":\"aura\",\"name\":\"Broken\",\"updated\":5,\"data\":{\"particle\":\"Not a particle!\"}},"
                + "{\"id\":4,\"kind\":\"hat\",\"name\":\"Broken hat\",\"updated\":5,\"data\":{\"item\":\"Carved Pumpkin\"}}]");
        start();
        tickUntil(() -> Cosmetics.all().size() == 3);
        join();
        // broken is added to the world before dust, so the broken aura is reached first.
        class_742 dust = new class_742(), broken = new class_742();
        client.field_1687.method_53875(broken);
        client.field_1687.method_53875(dust);
        Cosmetics.setOthers(broken.method_5667(), JsonParser.parseString("{\"aura\":3}").getAsJsonObject());
        Cosmetics.setOthers(dust.method_5667(), JsonParser.parseString("{\"aura\":2}").getAsJsonObject());
        // the broken aura draws nothing, and the client's tick goes on to the next wearer
        tickUntil(() -> !client.field_1687.particles.isEmpty());
        // A hat item name that is not an identifier falls back to the class_1802.field_8162 item.
        assertTrue(Cosmetics.hatStack(Cosmetics.byId(4)).method_31574(class_1802.field_8162));
    }
}
