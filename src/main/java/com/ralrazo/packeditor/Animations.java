/*
 * Keeps one animation setting per item, loaded lazily from animations.json in the config folder
 * and saved back on every change. It turns an item's single image into a vertical strip of 16
 * frames using one of five effects. all() fills the shared map on first use, and set and
 * replaceAll change it and rewrite the file at once. frames applies the optional recolour, then
 * builds each frame through frame and mix. write reads each configured item's texture, stacks its
 * frames into one image and adds a .mcmeta beside it. previewBase finds the single-frame art a
 * preview starts from.
 */
package com.ralrazo.packeditor;

import com.ralrazo.packeditor.compat.Gui;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_3532;

/** Gives items movement: a translucent highlight sweeping across, a rhythmic
 *  brightening, colour cycling, a glowing outline, sparkle.
 *
 *  <p>Each effect is drawn over the whole item. The animation is a strip of
 *  {@link #FRAMES} frames, stepped through at the speed from
 *  {@link #frameTime}. */
public final class Animations {
  /**
   * The sparkle timing picks frames 1 to 15 with a fixed 15, so it assumes this stays 16.
   */
  public static final int FRAMES = 16;

  public enum Effect {
    SHIMMER("Shimmer", "A shine sweeping across"),
    PULSE("Pulse", "Fades in and out of the colour"),
    RAINBOW("Rainbow", "Cycles through every colour"),
    GLOW("Glow", "A glowing outline that breathes"),
    SPARKLE("Sparkle", "Twinkling pixels");

    public final String label, info;
    Effect(String label, String info) {
      this.label = label;
      this.info = info;
    }
  }

  /** One item's animation: the effect, its colour, whether the item is
   *  recoloured first, and the speed. */
  public record Anim(Effect effect, int color, boolean recolour, int speed) {}

  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
  /**
   * Null until all() first runs. After that it is the single map every getter and setter works on,
   * changed only inside synchronized methods.
   */
  private static Map<String, Anim> all;

  private Animations() {}

  private static Path file() {
    return FabricLoader.getInstance().getConfigDir()
        .resolve("awerialspackeditor").resolve("animations.json");
  }

  /**
   * A missing file gives an empty map. Entries missing effect or color, or naming an unknown
   * effect, are dropped, while recolour defaults to false and speed to 1. If the file fails as a
   * whole, the entries read so far stay and a warning is logged. The file isn't read again because
   * the map is already set.
   */
  public static synchronized Map<String, Anim> all() {
    if (all != null) return all;
    all = new LinkedHashMap<>();
    try {
      if (Files.isRegularFile(file())) {
        JsonObject o = GSON.fromJson(
            Files.readString(file(), StandardCharsets.UTF_8), JsonObject.class);
        for (String id : o.keySet()) {
          JsonObject a = o.getAsJsonObject(id);
          try {
            all.put(id, new Anim(Effect.valueOf(a.get("effect").getAsString()),
                a.get("color").getAsInt(),
                a.has("recolour") && a.get("recolour").getAsBoolean(),
                a.has("speed") ? a.get("speed").getAsInt() : 1));
          } catch (Exception ignored) { /* an entry that doesn't parse is skipped */ }
        }
      }
    } catch (Exception e) {
      PackEditorClient.LOGGER.warn("Couldn't read animations.json", e);
    }
    return all;
  }

  public static Anim get(String itemId) { return all().get(itemId); }

  /**
   * A null anim removes the item. Either way the whole map is written to disk right away.
   */
  public static synchronized void set(String itemId, Anim anim) {
    if (anim == null) all().remove(itemId);
    else all().put(itemId, anim);
    save();
  }

  /** Replaces every animation, for importing a set of styles. */
  public static synchronized void replaceAll(Map<String, Anim> anims) {
    // Copies the given map, so later changes to the caller's map don't reach the stored set.
    all = new LinkedHashMap<>(anims);
    save();
  }

  /**
   * Writes all four fields for every entry, under the same names all() reads back.
   */
  public static JsonObject toJson() {
    JsonObject o = new JsonObject();
    for (var e : all().entrySet()) {
      JsonObject a = new JsonObject();
      a.addProperty("effect", e.getValue().effect().name());
      a.addProperty("color", e.getValue().color());
      a.addProperty("recolour", e.getValue().recolour());
      a.addProperty("speed", e.getValue().speed());
      o.add(e.getKey(), a);
    }
    return o;
  }

  /**
   * Failures are only logged. The in-memory map keeps the change either way.
   */
  private static void save() {
    try {
      Files.createDirectories(file().getParent());
      Files.writeString(file(), GSON.toJson(toJson()), StandardCharsets.UTF_8);
    } catch (IOException e) {
      PackEditorClient.LOGGER.warn("Couldn't save animations.json", e);
    }
  }

  /**
   * Speed 0 or below gives 3, speed 1 gives 2, and anything higher gives 1. The result is the
   * frame time put into the .mcmeta, so faster speeds hold each frame for less time.
   */
  public static int frameTime(int speed) {
    return speed <= 0 ? 3 : speed == 1 ? 2 : 1;
  }

  /** The strip's frames. {@code base} is {@code w}x{@code h} pixels and so are
   *  the results. Recolouring is applied first on every effect but cycling,
   *  which sets the hues itself. */
  public static int[][] frames(int[] base, int w, int h, Anim a) {
    // Works on a copy, so the caller's array is never changed. Fully transparent pixels are never
    // recoloured.
    int[] src = base.clone();
    if (a.recolour() && a.effect() != Effect.RAINBOW) {
      for (int i = 0; i < src.length; i++)
        if (src[i] >>> 24 != 0) src[i] = Variant.RecolourVariant.recolour(src[i], a.color());
    }
    int[][] out = new int[FRAMES][];
    for (int f = 0; f < FRAMES; f++) out[f] = frame(src, w, h, a, f);
    return out;
  }

  private static int[] frame(int[] src, int w, int h, Anim a, int f) {
    // p runs from 0 to 15/16 across the strip and never reaches 1, so looping the strip doesn't
    // repeat a frame.
    final float p = f / (float) FRAMES;
    final int col = a.color() | 0xFF000000;
    final int[] px = src.clone();
    // Scale for art wider than 16 pixels: 8 or 16 wide gives 1, and 32 wide gives 2. Bands and
    // sparkle blocks grow with the art.
    final float k = Math.max(1f, w / 16f);
    switch (a.effect()) {
      case SHIMMER -> {
        /* One band of light sweeping diagonally across the whole art. */
        final float band = (-4f + p * (w + h + 8) / k) * k, half = 2.2f * k;
        for (int y = 0; y < h; y++)
          for (int x = 0; x < w; x++) {
            int i = y * w + x;
            float d = Math.abs(x + y - band);
            // Strength falls linearly from 0.75 at the band centre to 0 at the half-width of 2.2
            // times k. Transparent pixels never light up.
            if (px[i] >>> 24 != 0 && d < half)
              px[i] = mix(px[i], col, 0.75f * (1f - d / half));
          }
      }
      case PULSE -> {
        // t follows a cosine from 0 at frame 0 up to 0.45 at frame 8 and back, so the loop starts
        // on the plain art.
        float t = 0.45f * (0.5f - 0.5f * (float) Math.cos(6.283185307179586 * p));
        for (int i = 0; i < px.length; i++)
          if (px[i] >>> 24 != 0) px[i] = mix(px[i], col, t);
      }
      case RAINBOW -> {
        for (int i = 0; i < px.length; i++) {
          if (px[i] >>> 24 == 0) continue;
          int c = px[i];
          float r = ((c >> 16) & 0xFF) / 255f, g = ((c >> 8) & 0xFF) / 255f,
              b = (c & 0xFF) / 255f;
          // Hue, saturation and value are taken from the pixel. Greys, where max equals min, get
          // hue 0 and saturation 0.
          float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
          float hue = 0f;
          if (max > min) {
            if (max == r) hue = (g - b) / (max - min) / 6f;
            else if (max == g) hue = ((b - r) / (max - min) + 2f) / 6f;
            else hue = ((r - g) / (max - min) + 4f) / 6f;
          }
          float s = max == 0f ? 0f : (max - min) / max;
          // With recolour on, saturation is raised to at least 0.6 so grey art still cycles
          // visibly. frames skips the recolour itself for this effect.
          if (a.recolour()) s = Math.max(s, 0.6f);
          // The hue is shifted by p and wrapped into 0 to 1 twice, so a negative remainder can't
          // leave the range. max is passed as the value, so the brightness is kept, and the
          // pixel's own alpha is restored below.
          int rgb = class_3532.method_15369(((hue + p) % 1f + 1f) % 1f, Math.min(1f, s), max);
          px[i] = (c & 0xFF000000) | (rgb & 0xFFFFFF);
        }
      }
      case GLOW -> {
        /* A rim of the colour around the art that breathes, with the art's own
         * edge pixels tinted along. */
        float t = 0.5f - 0.5f * (float) Math.cos(6.283185307179586 * p);
        for (int y = 0; y < h; y++)
          for (int x = 0; x < w; x++) {
            int i = y * w + x;
            // Neighbours are counted in src, not px, so pixels changed earlier in this frame don't
            // count as art.
            boolean solid = src[i] >>> 24 != 0;
            int near = 0;
            for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
              int nx = x + d[0], ny = y + d[1];
              if (nx >= 0 && ny >= 0 && nx < w && ny < h && src[ny * w + nx] >>> 24 != 0)
                near++;
            }
            // A transparent pixel touching the art becomes the rim, with alpha t*208 (0 to 208).
            // An opaque pixel with any transparent or out-of-bounds neighbour counts as an edge
            // and is tinted up to 0.35.
            if (!solid && near > 0) px[i] = ((int) (t * 208) << 24) | (col & 0xFFFFFF);
            else if (solid && near < 4) px[i] = mix(px[i], col, 0.35f * t);
          }
      }
      case SPARKLE -> {
        /* A fixed sparkle frame per pixel block, picked by hash: full strength
         * on that frame, weaker on the frames next to it. */
        for (int y = 0; y < h; y++)
          for (int x = 0; x < w; x++) {
            int i = y * w + x;
            if (px[i] >>> 24 == 0) continue;
            // x and y are divided by k cast to int, so every k by k block shares one hash and
            // sparkles as one.
            int hsh = (x / (int) k * 73856093) ^ (y / (int) k * 19349663);
            hsh ^= hsh >>> 13;
            if ((hsh & 7) != 0) continue; // one pixel in eight sparkles
            // at lies between 1 and 15, so frame 0 never gets a full sparkle. With the f != 0
            // check below, frame 0 of this effect is always the plain art.
            int at = 1 + Math.floorMod(hsh >>> 3, 15);
            int dist = Math.abs(f - at);
            if (dist == 0) px[i] = mix(px[i], col, 0.9f);
            else if (dist == 1 && f != 0) px[i] = mix(px[i], col, 0.4f);
          }
      }
    }
    return px;
  }

  /**
   * Blends each channel linearly and truncates, keeping c's alpha. A red of 100 moving towards 200
   * at t = 0.75 gives 175.
   */
  private static int mix(int c, int to, float t) {
    int r = (int) (((c >> 16) & 0xFF) * (1 - t) + ((to >> 16) & 0xFF) * t);
    int g = (int) (((c >> 8) & 0xFF) * (1 - t) + ((to >> 8) & 0xFF) * t);
    int b = (int) ((c & 0xFF) * (1 - t) + (to & 0xFF) * t);
    return (c & 0xFF000000) | (r << 16) | (g << 8) | b;
  }

  // ── packing ──────────────────────────────────────────────────────────────

  /** Writes every animated item's strip into {@code textures}: the item's
   *  current texture, or the vanilla one, stacked {@link #FRAMES} times with
   *  the effect applied. Returns how many were written. */
  static int write(Path textures) {
    int written = 0;
    for (var e : all().entrySet()) {
      // Items that anyItem doesn't know are skipped without a log line.
      var item = ItemTextures.anyItem(e.getKey());
      if (item == null) continue;
      Path dest = textures.resolve(item.texture());
      // Each item has its own try, so a failing read or write only skips that item after a
      // warning.
      try {
        /* Animates what's already written at the destination, else the
         * vanilla art. */
        class_1011 base = Files.isRegularFile(dest)
            ? class_1011.method_49277(Files.readAllBytes(dest))
            : ItemTextures.loadVanilla(item);
        if (base == null) continue;
        int w = base.method_4307();
        // A 16 by 256 image is read as its top 16 by 16 square.
        int h = Math.min(base.method_4323(), w); // never animate a pre-existing strip's strip
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++)
          for (int x = 0; x < w; x++) px[y * w + x] = Gui.px(base, x, y);
        // The source is closed before the strip is built, since only px is used after this.
        base.close();
        int[][] frames = frames(px, w, h, e.getValue());
        // The strip is w wide and h * 16 high, and frame f fills rows f*h to f*h + h - 1.
        try (class_1011 strip = new class_1011(w, h * FRAMES, true)) {
          for (int f = 0; f < FRAMES; f++)
            for (int y = 0; y < h; y++)
              for (int x = 0; x < w; x++)
                Gui.setPx(strip, x, f * h + y, frames[f][y * w + x]);
          Files.createDirectories(dest.getParent());
          strip.method_4314(dest);
        }
        // The .mcmeta is named after the whole png file name, for example sword.png.mcmeta, and
        // carries the frame time for the item's speed.
        Files.write(dest.resolveSibling(dest.getFileName() + ".mcmeta"),
            Drawings.animationMeta(frameTime(e.getValue().speed())));
        written++;
      } catch (IOException ex) {
        PackEditorClient.LOGGER.warn("Couldn't animate {}: {}", e.getKey(), ex.toString());
      }
    }
    return written;
  }

  /** The single-frame art the preview starts from, or {@code null} when none
   *  loads. {@code size} receives its width and height. */
  public static int[] previewBase(ItemTextures.Entry item, int[] size) {
    class_1011 img = null;
    try {
      // Sources are tried in this order: the item's own drawing, then a block drawing picked for
      // it, then the chosen non-vanilla variant of any category whose whole-texture target has
      // this path, and last the vanilla art.
      if (ItemTextures.get(item.id()) != null && ItemTextures.isDrawn(item.id()))
        img = ItemTextures.load(item.id());
      String block = BlockDrawings.picked(item.id());
      if (img == null && block != null)
        img = BlockDrawings.load(item.id(), block);
      if (img == null) {
        for (Category c : Category.values()) {
          for (Category.Target t : c.targets)
            if (t.path().equals(item.texture()) && t.region() == null) {
              Variant v = VariantRegistry.find(
                  VariantRegistry.get().get(c), PackEditorConfig.get(c));
              if (v != null && !v.isVanilla()) img = v.loadImage(t);
            }
          // The first category that yields an image ends the search.
          if (img != null) break;
        }
      }
      if (img == null) img = ItemTextures.loadVanilla(item);
      if (img == null) return null;
      int w = img.method_4307();
      // Uses the same square crop as write, so the preview matches the packed frames.
      int h = Math.min(img.method_4323(), w);
      int[] px = new int[w * h];
      for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) px[y * w + x] = Gui.px(img, x, y);
      size[0] = w;
      size[1] = h;
      return px;
    } catch (Exception e) {
      PackEditorClient.LOGGER.warn("Couldn't load {} for the animation preview", item.id(), e);
      return null;
    } finally {
      // The image is closed on every path, including after a failure, since only the copied pixels
      // leave this method.
      if (img != null) img.close();
    }
  }
}
