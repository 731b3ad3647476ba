/*
 * Animates the worn armour textures of animated items. rebuild reads each equipment texture that
 * some animated item wears and keeps a copy of its pixels. It cuts each item's region into a Piece
 * with all of its frames worked out in advance, then registers a texture under the same id and
 * records it in ACTIVE. tick picks the current frame of each piece from the clock and rewrites
 * only the pieces whose frame changed. Both methods are synchronized, so a rebuild never
 * interleaves with a tick over ACTIVE.
 */
package com.ralrazo.packeditor;

import com.ralrazo.packeditor.compat.Gui;
import com.ralrazo.packeditor.compat.Paths;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

/** Animates worn armour: for every animated item, the frames cycle over its region of the equipment
    texture. */
public final class WornAnimations {
    /**
     * State for one equipment texture: base holds its w×h ARGB pixels row by row as read at
     * rebuild, and pieces are the animated regions on it.
     */
    private static final class Animated {
        class_1043 texture;
        int[] base;
        int w, h;
        final List<Piece> pieces = new ArrayList<>();
        // Last frame pushed to the GPU, per piece: nothing is uploaded while the frame holds.
        int[] shown;
    }

    /**
     * Position and size are in real texture pixels, each frame is w*h pixels row by row, and
     * frameTime is the number of ticks each frame lasts.
     */
    private record Piece(int x, int y, int w, int h, int[][] frames, int frameTime) {}

    private static final Map<class_2960, Animated> ACTIVE = new HashMap<>();

    private WornAnimations() {}

    /** Releases the previously animated textures, then registers an animated texture for every equipment
        texture worn by an animated item, unless animations are turned off. */
    public static synchronized void rebuild(class_3300 resources) {
        class_310 client = class_310.method_1551();
        // Every id registered by the last rebuild is passed back to the client before ACTIVE is
        // cleared.
        for (class_2960 page : ACTIVE.keySet()) client.method_1531().method_4615(page);
        ACTIVE.clear();
        Map<String, List<Object[]>> byPage = new LinkedHashMap<>();
        // The toggle is checked after clearing, so turning animations off also drops the ones
        // already running.
        if (PackEditorConfig.get(Toggle.NO_ANIMATIONS)) return;
        for (var entry : Animations.all().entrySet()) {
            Category.Target worn = WornArmour.wornTarget(entry.getKey());
            // Items that share an equipment texture are grouped, so each texture is read and
            // registered once with all of its pieces.
            if (worn != null) byPage.computeIfAbsent(worn.path(), k -> new ArrayList<>())
                    .add(new Object[]{worn, entry.getValue()});
        }
        for (var page : byPage.entrySet()) {
            class_2960 id = class_2960.method_60656("textures/" + Paths.game(page.getKey()));
            try {
                class_3298 resource = resources.method_14486(id).orElse(null);
                if (resource == null) continue;
                class_1011 image;
                try (InputStream in = resource.method_14482()) { image = class_1011.method_4309(in); }
                Animated animated = new Animated();
                animated.w = image.method_4307();
                animated.h = image.method_4323();
                animated.base = new int[animated.w * animated.h];
                for (int y = 0; y < animated.h; y++)
                    for (int x = 0; x < animated.w; x++)
                        animated.base[y * animated.w + x] = Gui.px(image, x, y);
                for (Object[] part : page.getValue()) {
                    Category.Target worn = (Category.Target) part[0];
                    Animations.Anim anim = (Animations.Anim) part[1];
                    // Regions use a 64×32 grid scaled to the real size; a null region means the
                    // whole sheet. For example, {16,16,40,16} on a 128×64 texture gives x0=32,
                    // y0=32, pw=80, ph=32.
                    int[] r = worn.region() != null ? worn.region() : new int[]{0, 0, 64, 32};
                    int x0 = r[0] * animated.w / 64, y0 = r[1] * animated.h / 32;
                    int pw = r[2] * animated.w / 64, ph = r[3] * animated.h / 32;
                    int[] cell = new int[pw * ph];
                    for (int y = 0; y < ph; y++)
                        System.arraycopy(animated.base, (y0 + y) * animated.w + x0, cell, y * pw, pw);
                    animated.pieces.add(new Piece(x0, y0, pw, ph, Animations.frames(cell, pw, ph, anim),
                            Animations.frameTime(anim.speed())));
                }
                animated.texture = Gui.dynamicTexture("Pack Editor animated armour", image);
                client.method_1531().method_4616(id, animated.texture);
                // Starting at -1, which is never a frame index, makes the first tick write every
                // piece.
                animated.shown = new int[animated.pieces.size()];
                Arrays.fill(animated.shown, -1);
                ACTIVE.put(id, animated);
            } catch (Exception ex) {
                PackEditorClient.LOGGER.warn("Couldn't animate the worn {}: {}", page.getKey(), ex.toString());
            }
        }
    }

    public static synchronized void tick() {
        if (ACTIVE.isEmpty()) return;
        long ticks = class_156.method_658() / 50L;
        for (Animated animated : ACTIVE.values()) {
            boolean touched = false;
            for (int i = 0; i < animated.pieces.size(); i++) {
                Piece piece = animated.pieces.get(i);
                // With frameTime 2, four frames and ticks 13: 13/2 = 6, and 6 % 4 = 2.
                int frame = (int) ((ticks / piece.frameTime()) % piece.frames().length);
                if (frame == animated.shown[i]) continue;
                animated.shown[i] = frame;
                touched = true;
                class_1011 image = animated.texture.method_4525();
                // The frame is already recorded as shown, so it is not tried again until the frame
                // changes.
                if (image == null) continue;
                int[] pixels = piece.frames()[frame];
                for (int y = 0; y < piece.h(); y++)
                    for (int x = 0; x < piece.w(); x++)
                        Gui.setPx(image, piece.x() + x, piece.y() + y, pixels[y * piece.w() + x]);
            }
            // Uploads once per texture, after all of its pieces are written, and only when at
            // least one of them changed.
            if (touched) animated.texture.method_4524();
        }
    }
}
