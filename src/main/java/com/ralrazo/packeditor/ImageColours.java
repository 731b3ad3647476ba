package com.ralrazo.packeditor;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1011;

/** Reads a palette out of a picture file (PNG, JPEG, BMP, GIF), with the plain background
 * (white blank page, black screen) left out so it doesn't pollute the swatches. */
public final class ImageColours {
    private ImageColours() {
    }

    public static boolean isImage(Path p) {
        String n = p.getFileName().toString().toLowerCase(java.util.Locale.ROOT);
        return n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg")
                || n.endsWith(".bmp") || n.endsWith(".gif");
    }

    /** Decoded pixels as ARGB, row by row. */
    private record Pixels(int w, int h, int[] argb) {
        int getRGB(int x, int y) {
            return argb[y * w + x];
        }
    }

    private static Pixels read(Path image) throws IOException {
        // Any ImageIO failure other than an IOException falls back to the game's own PNG reader.
        try {
            BufferedImage b = javax.imageio.ImageIO.read(image.toFile());
            if (b != null) {
                int w = b.getWidth(), h = b.getHeight();
                return new Pixels(w, h, b.getRGB(0, 0, w, h, null, 0, w));
            }
        } catch (IOException e) {
            // IOExceptions propagate; any other failure falls through to the PNG path.
            throw e;
        } catch (Throwable e) {
        }
        if (image.getFileName().toString().toLowerCase(java.util.Locale.ROOT).endsWith(".png")) {
            try (class_1011 n = class_1011.method_49277(java.nio.file.Files.readAllBytes(image))) {
                return new Pixels(n.method_4307(), n.method_4323(), WornArmour.pixels(n));
            }
        }
        // Reached for non-PNG files ImageIO couldn't decode.
        throw new IOException("That picture type can't be read here, save it as a .png");
    }

    /** Samples the picture's opaque colours, leaving out colours that fill the border (the
     * background) and rare colours, as long as enough remain. */
    public static int[] palette(Path image) throws IOException {
        Pixels img = read(image);
        int w = img.w, h = img.h;
        // Count the quantised border colours; any transparent border pixel means no background.
        Map<Integer, Integer> edge = new HashMap<>();
        // Samples about 64 points per border side, with steps of at least 1.
        int stepX = Math.max(1, w / 64), stepY = Math.max(1, h / 64);
        boolean seeThrough = false;
        for (int x = 0; x < w; x += stepX)
            seeThrough |= countEdge(edge, img.getRGB(x, 0)) | countEdge(edge, img.getRGB(x, h - 1));
        for (int y = 0; y < h; y += stepY)
            seeThrough |= countEdge(edge, img.getRGB(0, y)) | countEdge(edge, img.getRGB(w - 1, y));
        int edgeSamples = edge.values().stream().mapToInt(Integer::intValue).sum();
        // A colour taking at least a twelfth of the border counts as background.
        List<Integer> backgrounds = seeThrough ? List.of()
                : edge.entrySet().stream()
                .filter(e -> e.getValue() * 12 >= edgeSamples)
                .map(Map.Entry::getKey).toList();
        // Without transparency, sample only the centre, leaving a 15 percent rim out.
        int x0 = seeThrough ? 0 : w * 15 / 100;
        // Example: a width of 200 samples x from 30 up to 170.
        int y0 = seeThrough ? 0 : h * 15 / 100;
        int x1 = w - x0, y1 = h - y0;
        // About 96 samples per axis of the centre area.
        int sx = Math.max(1, (x1 - x0) / 96);
        int sy = Math.max(1, (y1 - y0) / 96);
        List<Integer> all = new ArrayList<>(), kept = new ArrayList<>();
        for (int y = y0; y < y1; y += sy)
            for (int x = x0; x < x1; x += sx) {
                int c = img.getRGB(x, y);
                if (c >>> 24 < 128) continue; // transparent areas aren't colour
                // Alpha is forced full so partial alpha doesn't split equal colours.
                c |= 0xFF000000;
                all.add(c);
                boolean bg = false;
                // Within RGB distance 60 of any background colour counts as background.
                for (int b : backgrounds) bg |= distance(c, b) <= 60;
                if (!bg) kept.add(c);
            }
        // Prefer the non-background colours; fall back to everything if too few are left.
        List<Integer> use = (kept.size() >= all.size() / 10 && kept.size() >= 16) ? kept : all;

        // Drop rare colours (noise) when most of the samples remain.
        Map<Integer, Integer> freq = new HashMap<>();
        for (int c : use) count(freq, c);
        int total = use.size();
        // Keeps samples whose quantised colour holds at least 1/250 of them; with 5000 samples, a
        // colour needs 20.
        List<Integer> common = use.stream()
                .filter(c -> freq.get(c & 0x00F0F0F0 | 0xFF000000) * 250 >= total).toList();
        if (common.size() >= use.size() / 2 && common.size() >= 16) use = common;
        // Fewer than 2 colours fails rather than returning a one-colour palette.
        if (use.size() < 2)
            throw new IOException("Couldn't find enough colours in that picture");
        int[] out = new int[use.size()];
        for (int i = 0; i < out.length; i++) out[i] = use.get(i);
        return out;
    }

    /** The picture's most representative colour: the strongest hue, weighted by saturation and
     * brightness, or the plain average when no colour is saturated enough. */
    public static int mainColour(Path image) throws IOException {
        int[] px = palette(image);
        // 24 hue bins of 15 degrees each.
        float[] weight = new float[24];
        float[][] sum = new float[24][3];
        for (int c : px) {
            int r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
            int mx = Math.max(r, Math.max(g, b)), mn = Math.min(r, Math.min(g, b));
            float sat = mx == 0 ? 0 : (float) (mx - mn) / mx;
            float val = mx / 255f;
            if (sat < 0.2f || val < 0.15f) continue; // greys and near black don't vote
            // sat of at least 0.2 guarantees mx > mn, so these divisions are safe.
            float hue = mx == r ? (float) (g - b) / (mx - mn) / 6f
                    : mx == g ? ((float) (b - r) / (mx - mn) + 2) / 6f
                    : ((float) (r - g) / (mx - mn) + 4) / 6f;
            // The red branch is negative when b > g; this wraps it into 0..1.
            if (hue < 0) hue += 1;
            // Caps the bin at 23 in case hue rounds to exactly 1.
            int bin = Math.min(23, (int) (hue * 24));
            float wgt = sat * val; // saturated and bright pixels vote louder
            weight[bin] += wgt;
            sum[bin][0] += r * wgt;
            sum[bin][1] += g * wgt;
            sum[bin][2] += b * wgt;
        }
        // Score each bin with half of each neighbour's weight added, so one colour spread over
        // adjacent 15 degree bins isn't beaten by a narrow sliver.
        int best = -1;
        for (int i = 0; i < 24; i++) {
            // Neighbours wrap around, so bin 0 pools with 23 and 1.
            float pooled = weight[i] + 0.5f * (weight[(i + 23) % 24] + weight[(i + 1) % 24]);
            float bestPooled = best < 0 ? 0
                    : weight[best] + 0.5f * (weight[(best + 23) % 24] + weight[(best + 1) % 24]);
            // A bin needs weight of its own to win, so a gap between two strong bins can't be
            // picked.
            if (weight[i] > 0 && pooled > bestPooled) best = i;
        }
        if (best < 0) // no saturated colour: use the average
        {
            long r = 0, g = 0, b = 0;
            for (int c : px) {
                r += c >> 16 & 255;
                g += c >> 8 & 255;
                b += c & 255;
            }
            // A plain average of the palette, with no alpha byte.
            return (int) (r / px.length) << 16 | (int) (g / px.length) << 8 | (int) (b / px.length);
        }
        // Positive whenever best is set. The colour is averaged from the winning bin only, not its
        // neighbours.
        float wsum = weight[best];
        return Math.round(sum[best][0] / wsum) << 16
                | Math.round(sum[best][1] / wsum) << 8
                | Math.round(sum[best][2] / wsum);
    }

    private static boolean countEdge(Map<Integer, Integer> m, int argb) {
        // Alpha below 128 reports see-through and is not counted.
        if (argb >>> 24 < 128) return true;
        count(m, argb);
        return false;
    }

    private static void count(Map<Integer, Integer> m, int rgb) {
        // Keeps the top 4 bits of each channel and full alpha; 0x3A7F12 becomes 0xFF307010.
        int q = rgb & 0x00F0F0F0 | 0xFF000000;
        m.merge(q, 1, Integer::sum);
    }

    private static int distance(int a, int b) {
        // b is a quantised border key, compared against a's full channels.
        int dr = ((a >> 16) & 255) - ((b >> 16) & 240);
        int dg = ((a >> 8) & 255) - ((b >> 8) & 240);
        int db = (a & 255) - (b & 240);
        return (int) Math.sqrt(dr * dr + dg * dg + db * db);
    }
}
