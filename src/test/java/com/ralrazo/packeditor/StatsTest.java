/*
 * Checks the usage ping against the test site. With stats off, forty ticks in a world send
 * nothing. Turned back on, a ping arrives that carries the mod's version and the same id that the
 * stats config file keeps.
 */
package com.ralrazo.packeditor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.knot.KnotClient;

import org.junit.jupiter.api.Test;

/** The player-count ping goes while in a world, and not when turned off. */
class StatsTest extends OnlineTest {
    @Test
    void pingSentInAWorldAndNotWhenOff() throws Exception {
        start();
        Stats.setEnabled(false);
        join();
        // Forty ticks 25 ms apart give about a second in which a ping sent by mistake would show
        // up.
        for (int i = 0; i < 40; i++) {
            KnotClient.tick(client);
            Thread.sleep(25);
        }
        assertTrue(site.pings.isEmpty());
        Stats.setEnabled(true);
        tickUntil(() -> !site.pings.isEmpty());
        assertEquals(FabricLoader.getInstance().getModContainer("awerialspackeditor").get().getMetadata().getVersion()
                .getFriendlyString(), site.pings.get(0).get("version").getAsString());
        assertTrue(Files.readString(game.resolve("config/awerialspackeditor_stats.json"))
                .contains("\"id\":\"" + site.pings.get(0).get("id").getAsString() + "\""));
    }
}
