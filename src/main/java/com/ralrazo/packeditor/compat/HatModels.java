/*
 * Turns each Hat into three files under assets/awerialspackeditor, all named hat_<id>: an item
 * model made from the hat's JSON, a copy of its PNG texture, and an items definition that points
 * to that model. The model's textures are rewired to the copied PNG. stack(id) builds an item
 * stack whose item-model component names the same hat_<id>, which ties it to the files write
 * produced.
 */
package com.ralrazo.packeditor.compat;

import com.ralrazo.packeditor.Cosmetics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_9334;

/** Writes a pack's 3D hats as item models under the mod's own namespace. */
public final class HatModels {
    private static final String NS = "awerialspackeditor";

    private HatModels() {}

    public record Hat(int id, String model, Path texture) {}

    /** Writes every hat: model JSON, copied texture, items definition. Returns files-written. */
    public static int write(Path assets, List<Hat> hats) throws IOException {
        // Three files are counted per hat, so four hats return 12 and an empty list returns 0.
        int n = 0;
        Path ns = assets.resolve(NS);
        for (Hat h : hats) {
            String name = "hat_" + h.id();
            // Invalid JSON, or JSON that is not an object, throws here; files for earlier hats are
            // already written and stay on disk.
            JsonObject model = JsonParser.parseString(h.model()).getAsJsonObject();
            JsonObject tex = new JsonObject();
            tex.addProperty("0", NS + ":item/" + name);
            tex.addProperty("particle", NS + ":item/" + name);
            // Replaces any textures object in the hat's model; both slot "0" and the particle
            // point at the copied texture.
            model.add("textures", tex);
            // GUI display settings are added before the model is serialized below.
            Cosmetics.addGuiDisplay(model);
            Path m = ns.resolve("models/item/" + name + ".json");
            Path t = ns.resolve("textures/item/" + name + ".png");
            Path i = ns.resolve("items/" + name + ".json");
            Files.createDirectories(m.getParent());
            Files.createDirectories(t.getParent());
            Files.createDirectories(i.getParent());
            Files.writeString(m, model.toString(), StandardCharsets.UTF_8);
            // An existing PNG is overwritten, so a duplicate id makes the later hat replace the
            // earlier one, and it is still counted.
            Files.copy(h.texture(), t, StandardCopyOption.REPLACE_EXISTING);
            Files.writeString(i, "{\"model\":{\"type\":\"minecraft:model\",\"model\":\""
                    + NS + ":item/" + name + "\"}}", StandardCharsets.UTF_8);
            n += 3;
        }
        return n;
    }

    /** A stack displaying hat <id> through its item model. */
    public static class_1799 stack(int id) {
        // Starts from one fixed base item; the component set below decides which model is shown.
        var stack = new class_1799(class_1802.field_8407);
        stack.method_57379(class_9334.field_54199,
                class_2960.method_60655(NS, "hat_" + id));
        return stack;
    }
}
