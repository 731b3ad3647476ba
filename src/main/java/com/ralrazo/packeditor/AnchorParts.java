/*
 * Resolves the image for one respawn-anchor texture path from a pack drawing. A charge-level side
 * prefers its own part file. The other listed paths load the main drawing or their part file. A
 * charge side without a part file is built from the main drawing: chargeLevel reads the vanilla
 * full side and the vanilla level side through Variant.readVanilla and dims, through dim, every
 * drawn pixel where those two differ.
 */
package com.ralrazo.packeditor;

import com.ralrazo.packeditor.compat.Gui;

import java.io.IOException;
import java.util.List;

import net.minecraft.class_1011;

/** Parts of the multi-texture respawn anchor. Every part is read through
 *  {@link #load}, so the anchor shows as the player made it. */
public final class AnchorParts {

  /** The parts: {@code {vanilla path, part key, name}}. A {@code null} key means
   *  the part is the drawing itself rather than a separate part file. */
  public static final List<String[]> PARTS = List.of(
      new String[]{"block/respawn_anchor_side4.png", null, "Side"},
      new String[]{"block/respawn_anchor_top.png", "top", "Top"},
      new String[]{"block/respawn_anchor_top_off.png", "top_off", "Top off"},
      new String[]{"block/respawn_anchor_bottom.png", "bottom", "Bottom"},
      new String[]{"block/respawn_anchor_side1.png", "side1", "1 charge"},
      new String[]{"block/respawn_anchor_side2.png", "side2", "2 charges"},
      new String[]{"block/respawn_anchor_side3.png", "side3", "3 charges"},
      new String[]{"block/respawn_anchor_side4.png", "side4", "4 charges"});

  /**
   * Holds only static members and is never instantiated.
   */
  private AnchorParts() {
  }

  /** The finished image for one part, or {@code null} when there is none.
   *
   *  <p>A custom part file for a charge level wins. Otherwise the charge levels
   *  are derived from the drawing: every pixel that differs between the vanilla
   *  full side and the vanilla level side is dimmed.
   *
   *  @throws IOException when a needed part file is broken */
  static class_1011 load(String drawing, String path) throws IOException {
    /* A custom copy of a charge level beats everything. */
    if (path.matches("block/respawn_anchor_side[1-4]\\.png")) {
      // The digit sits five characters from the end, just before ".png", so
      // "block/respawn_anchor_side3.png" gives key "side3".
      String key = "side" + path.charAt(path.length() - 5);
      class_1011 custom = Drawings.loadPart(Category.RESPAWN_ANCHOR, drawing, key);
      if (custom != null) return custom;
    }
    for (String[] p : PARTS) {
      // Skips the side1 to side4 entries, whose part files were tried above, so side1 to side3
      // fall through to derivation. Side4 still matches the first entry, whose null key returns
      // the drawing itself.
      if (p[1] != null && p[1].startsWith("side")) continue;
      if (!p[0].equals(path)) continue;
      return p[1] == null ? Drawings.load(Category.RESPAWN_ANCHOR, drawing)
          : Drawings.loadPart(Category.RESPAWN_ANCHOR, drawing, p[1]);
    }
    // Any other unlisted path gets null, so only side1 to side3 reach the derivation here.
    if (!path.startsWith("block/respawn_anchor_side")) return null;
    class_1011 side = Drawings.load(Category.RESPAWN_ANCHOR, drawing);
    if (side == null) return null;
    // The drawing loaded here is closed once chargeLevel has copied it, also when that throws. The
    // returned image is a new one that the caller owns.
    try {
      return chargeLevel(side, path);
    } finally {
      side.close();
    }
  }

  /** A charge level of the finished side: the pixels that differ between the
   *  vanilla full side and the vanilla level, dimmed. */
  private static class_1011 chargeLevel(class_1011 drawnFull, String levelPath)
      throws IOException {
    byte[] fullB = Variant.readVanilla("block/respawn_anchor_side4.png");
    byte[] levelB = Variant.readVanilla(levelPath);
    int w = drawnFull.method_4307();
    int h = drawnFull.method_4323();
    // out starts as a pixel copy of the drawing, so it stays valid after load closes drawnFull.
    class_1011 out = new class_1011(w, h, true);
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++)
        Gui.setPx(out, x, y, Gui.px(drawnFull, x, y));
    // If either vanilla image can't be read, the copy is returned undimmed.
    if (fullB == null || levelB == null) return out;
    try (class_1011 full = class_1011.method_49277(fullB);
        class_1011 level = class_1011.method_49277(levelB)) {
      int vw = Math.min(full.method_4307(), level.method_4307());
      int vh = Math.min(full.method_4307(), level.method_4307());
      for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
          // Maps drawing coordinates onto the vanilla grid by integer scaling: a 32-wide drawing
          // over a 16-wide vanilla image reads vanilla column 15 for both x = 30 and x = 31.
          int vx = x * vw / w, vy = y * vh / h;
          int lit = Gui.px(full, vx, vy), unlit = Gui.px(level, vx, vy);
          // Pixels where the vanilla full and level images agree keep the drawn colour. Only the
          // ones that change between them are dimmed.
          if (lit != unlit) Gui.setPx(out, x, y, dim(Gui.px(out, x, y)));
        }
    }
    return out;
  }

  /** Three tenths brightness, alpha untouched. */
  private static int dim(int c) {
    // Each channel is scaled with integer arithmetic, so 200 becomes 60 and 3 becomes 0.
    int r = ((c >> 16) & 0xFF) * 3 / 10, g = ((c >> 8) & 0xFF) * 3 / 10, b = (c & 0xFF) * 3 / 10;
    return (c & 0xFF000000) | (r << 16) | (g << 8) | b;
  }
}
