package com.ralrazo.packeditor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Propagates the drawn spear and crossbow textures to their other vanilla poses. Every pose is the
    vanilla pose with the drawn colours scaled onto its silhouette; an existing file of the same name
    always wins. */
public final class WeaponTextures {
    private WeaponTextures() {}

    /** Drawn texture to the vanilla poses it also covers. */
    static Map<String, List<String>> families() {
        Map<String, List<String>> out = new LinkedHashMap<>();
        for (String tier : List.of("wooden", "stone", "copper", "iron", "golden", "diamond", "netherite"))
            out.put("item/" + tier + "_spear.png", List.of("item/" + tier + "_spear_in_hand.png"));
        out.put("item/crossbow_standby.png", List.of("item/crossbow_pulling_0.png", "item/crossbow_pulling_1.png",
                "item/crossbow_pulling_2.png", "item/crossbow_arrow.png", "item/crossbow_firework.png"));
        return out;
    }

    /** Writes the hats and the propagated poses; returns how many files were written. */
    public static int finishDrawings(Path root) throws IOException {
        // Sums both writers' counts; the hats are written before any pose is propagated.
        return Cosmetics.writeHats(root) + propagate(root.resolve("assets/minecraft/textures"));
    }

    /** Scales the edited texture's colours onto every vanilla pose of its family. A pose file that
        already exists is never overwritten. */
    static int propagate(Path textures) throws IOException {
        int made = 0;
        for (var family : families().entrySet()) {
            Path source = textures.resolve(family.getKey());
            // Only families whose drawn texture exists in the pack are propagated.
            if (!Files.isRegularFile(source)) continue;
            BufferedImage image = read(Files.readAllBytes(source));
            BufferedImage base = vanilla(family.getKey());
            // Without the vanilla drawn texture there is nothing to match colours against, so the
            // whole family is skipped.
            if (base == null) continue;
            for (String target : family.getValue()) {
                Path file = textures.resolve(target);
                // A pose already in the pack is kept as is, even one written by an earlier run.
                if (Files.isRegularFile(file)) continue;
                BufferedImage shape = vanilla(target);
                if (shape == null) continue;
                write(file, transfer(base, image, shape));
                // Copy the drawing's animation metadata, or drop a stale one.
                Path meta = metadata(source), metaOut = metadata(file);
                // The pose keeps the drawing's stacked frames, so it needs the same metadata; a
                // leftover file would misdescribe it.
                if (Files.isRegularFile(meta)) Files.copy(meta, metaOut, StandardCopyOption.REPLACE_EXISTING);
                else Files.deleteIfExists(metaOut);
                made++;
            }
        }
        return made;
    }

    /** Re-plays the drawn colours over a vanilla silhouette: each shape pixel takes the drawn colour found at
        the nearest vanilla pixel of the same colour. Frames stay stacked, so it animates like the drawing. */
    static BufferedImage transfer(BufferedImage base, BufferedImage image, BufferedImage shape) {
        int w = base.getWidth(), h = base.getHeight();
        // The drawing is read as a vertical strip of square frames. A 16x64 drawing gives drawnH
        // 16 and 4 frames. When it is wider than tall, it is one frame of its own height.
        int drawnW = image.getWidth(), drawnH = Math.min(drawnW, image.getHeight());
        int frames = image.getHeight() / drawnH;
        int shapeW = shape.getWidth(), shapeH = shape.getHeight();
        // Keep the shape's own proportions, scaled to the drawing's resolution.
        int width = Math.max(1, shapeW * drawnW / w);
        int height = Math.max(1, shapeH * drawnH / h);
        BufferedImage out = new BufferedImage(width, height * frames, BufferedImage.TYPE_INT_ARGB);
        // Positions of each opaque colour in the vanilla texture.
        Map<Integer, List<int[]>> positions = new HashMap<>();
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int argb = base.getRGB(x, y);
                // Fully transparent vanilla pixels never act as colour anchors.
                if (argb >>> 24 == 0) continue;
                positions.computeIfAbsent(argb, k -> new ArrayList<>()).add(new int[]{x, y});
            }
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int argb = shape.getRGB(x * shapeW / width, y * shapeH / height);
                List<int[]> hits = positions.get(argb);
                int[] drawnAt = null; double dist = Double.POSITIVE_INFINITY;
                if (hits != null) for (int[] p : hits) {
                    // Distances use pixel centres scaled to 0..1, so a vanilla texture and an
                    // output of different sizes compare directly.
                    double dx = (p[0] + 0.5) / w - (x + 0.5) / width, dy = (p[1] + 0.5) / h - (y + 0.5) / height;
                    if (dx * dx + dy * dy < dist) { dist = dx * dx + dy * dy; drawnAt = p; }
                }
                // A colour with no match keeps its vanilla value; pixels drawn where vanilla is
                // transparent win.
                for (int frame = 0; frame < frames; frame++) {
                    int value = argb;
                    if (drawnAt != null) {
                        // Maps the vanilla pixel into the drawing. When the drawing is finer, x %
                        // scale picks the sub-pixel within its block. Example: drawing 32 over
                        // vanilla 16 gives scale 2, so odd x reads the second column. max(1)
                        // avoids modulo by zero when the drawing is coarser. min clamps to the
                        // frame.
                        int sx = Math.min(drawnW - 1, drawnAt[0] * drawnW / w + x % Math.max(1, drawnW / w));
                        int sy = Math.min(drawnH - 1, drawnAt[1] * drawnH / h + y % Math.max(1, drawnH / h));
                        value = image.getRGB(sx, frame * drawnH + sy);
                    }
                    int bx = x * w / width, by = y * h / height;
                    int painted = image.getRGB(x * drawnW / width, frame * drawnH + y * drawnH / height);
                    // Only where vanilla is transparent at this spot and the drawing is not does
                    // the drawn pixel replace the matched colour.
                    if (base.getRGB(bx, by) >>> 24 == 0 && painted >>> 24 != 0) value = painted;
                    out.setRGB(x, frame * height + y, value);
                }
            }
        return out;
    }

    /** Writes the animations, then animates every pose in the family of each animated spear and crossbow;
        returns how many files were written. */
    public static int animate(Path textures) throws IOException {
        int made = Animations.write(textures);
        for (var entry : Animations.all().entrySet()) {
            String name = entry.getKey();
            // Animations are keyed by item name, but the crossbow's drawn texture is its standby
            // pose.
            String file = "item/" + name + (name.equals("crossbow") ? "_standby" : "") + ".png";
            List<String> poses = families().get(file);
            // Animated items without a pose family are skipped.
            if (poses == null) continue;
            for (String pose : poses) {
                Path path = textures.resolve(pose);
                // The existing pose when there is one, otherwise vanilla's.
                BufferedImage image = Files.isRegularFile(path)
                        ? read(Files.readAllBytes(path)) : vanilla(pose);
                if (image == null) continue;
                // Only the first square frame is the source; any frames already stacked below it
                // are replaced, and the pose file is overwritten.
                int w = image.getWidth(), h = Math.min(w, image.getHeight());
                int[] drawn = image.getRGB(0, 0, w, h, null, 0, w);
                int[][] frames = Animations.frames(drawn, w, h, entry.getValue());
                BufferedImage strip = new BufferedImage(w, h * frames.length, BufferedImage.TYPE_INT_ARGB);
                for (int f = 0; f < frames.length; f++) strip.setRGB(0, f * h, w, h, frames[f], 0, w);
                write(path, strip);
                // The metadata is rewritten every time to match the new strip.
                Files.write(metadata(path), Drawings.animationMeta(Animations.frameTime(entry.getValue().speed())));
                made++;
            }
        }
        return made;
    }

    static BufferedImage vanilla(String asset) throws IOException {
        byte[] bytes = Variant.readVanillaAsset("textures/" + asset);
        return bytes == null ? null : read(bytes);
    }

    static BufferedImage read(byte[] png) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        // ImageIO.read returns null when no reader recognises the bytes; callers get an exception
        // instead.
        if (image == null) throw new IOException("Invalid weapon texture");
        return image;
    }

    static Path metadata(Path png) { return png.resolveSibling(png.getFileName() + ".mcmeta"); }

    static void write(Path target, BufferedImage image) throws IOException {
        Files.createDirectories(target.getParent());
        // ImageIO.write returns false when no PNG writer is registered.
        if (!ImageIO.write(image, "PNG", target.toFile()))
            throw new IOException("PNG writer unavailable");
    }
}
