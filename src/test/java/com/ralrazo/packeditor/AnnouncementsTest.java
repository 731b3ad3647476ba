/*
 * Checks that a served announcement with a newer version puts an update button on the title
 * screen. It also checks that the messages and the update line go to chat on the first join only.
 */
package com.ralrazo.packeditor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.impl.launch.knot.KnotClient;

import org.junit.jupiter.api.Test;

/** The website's announcements give the title screen's update button and, after joining a world, chat lines once. */
class AnnouncementsTest extends OnlineTest {
    List<String> chat() {
        // Chat lines as plain text, so they can be compared with strings.
        return client.field_1705.method_1743().lines().stream().map(t -> t.getString()).toList();
    }

    @Test
    void updateButtonAndChatLinesOnce() throws Exception {
        put("announcements.json", "{\"version\":\"99.0\",\"title\":\"Hats and trails\",\"messages\":[\"The website moved\"]}");
        start();
        tickUntil(() -> Screens.getButtons(client.field_1755).stream()
                .anyMatch(b -> b.method_25369().getString().equals("✦ Pack Editor 99.0 is out — Download")));
        assertEquals("Hats and trails", Announcements.latestTitle());

        join();
        // Sixty ticks give the client time to post the chat lines after joining.
        for (int i = 0; i < 60; i++) KnotClient.tick(client);
        assertEquals(List.of("The website moved", "✦ Pack Editor 99.0 is out: Hats and trails"), chat());
        // the next join shows nothing again
        join();
        for (int i = 0; i < 60; i++) KnotClient.tick(client);
        // Still two lines, so the second join added none.
        assertEquals(2, chat().size());
    }
}
