/*
 * Serves a cosmetics catalogue with a cape and a hat, and waits until the game has fetched it. It
 * then checks your picked cape's texture, and another player's hat as the hat and head-size hooks
 * render it. The hat takes the helmet's place in the render state, and its matrix is scaled by the
 * size from the catalogue.
 */
package com.ralrazo.packeditor;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.ralrazo.packeditor.mixin.HatMixin;
import com.ralrazo.packeditor.mixin.HeadFeatureRendererMixin;

import net.minecraft.class_10042;
import net.minecraft.class_10442;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_742;

import org.junit.jupiter.api.Test;

/** Capes and hats worn from the fetched cosmetics, as the skin and head renderer hooks take them. */
class WornCosmeticsTest extends OnlineTest {
    @Test
    void capeAndHatAreWornFromTheCatalogue() throws Exception {
        put("cosmetics.json", ("[{\"id\":11,\"kind\":\"cape\",\"name\":\"Cape\",\"updated\":5},{\"id\":12,\"kind\":\"hat\","
                + "\"name\":\"Pumpkin\",\"updated\":5,\"data\":{\"item\":\"carved_pumpkin\",\"scale\":1.2}}]").getBytes());
        put("cosmetics/11.png", png(64, 32, 0xff8000ff));
        start();
        // Waits until hat 12, the last catalogue entry, is known before anything is picked.
        tickUntil(() -> Cosmetics.byId(12) != null);
        // your cape, as CapeMixin takes it
        Cosmetics.pick("cape", 11);
        class_2960 cape = Cosmetics.capeTexture(Cosmetics.worn(client.method_1548().method_44717(), "cape"));
        // The cape texture is the served 11.png, read back at pixel (0, 0).
        assertEquals(0xff8000ff, client.method_1531().get(cape).method_4525().method_61940(0, 0));

        // another player's hat, over a helmet
        class_742 other = new class_742();
        // The other player's cosmetics arrive as JSON that names hat 12.
        Cosmetics.setOthers(other.method_5667(), JsonParser.parseString("{\"hat\":12}").getAsJsonObject());
        other.armour.put(class_1304.field_6169, new class_1799(class_1802.field_22028));
        class_10042 state = new class_10042();
        InGameTest.hook(InGameTest.shadow(new HatMixin(), "field_55298", new class_10442()), "hat", other, state, 1f, null);
        // The state holds field_17519 rather than the worn field_22028.
        assertTrue(state.field_53467.stack.method_31574(class_1802.field_17519));
        class_4587 matrices = new class_4587();
        InGameTest.hook(new HeadFeatureRendererMixin(), "hatSize", matrices, null, 0, state, 0f, 0f, null);
        // The catalogue's 1.2 times the 1.15 that hatSize applies gives the expected m00.
        assertEquals(1.2f * 1.15f, matrices.method_23760().method_23761().m00(), 1e-6);
    }
}
