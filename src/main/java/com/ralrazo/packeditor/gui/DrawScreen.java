/*
 * Edits the pixels of a drawing held as layers of ARGB int arrays. There is a main layer, the only
 * one that may hold several frames, then face or part layers and an optional worn layer. forBlock,
 * forCategory and forItem fill the layers from saved images or vanilla textures, then ready
 * selects the first one. method_25426 rebuilds the buttons, palette position and canvas scale each
 * time. Painting changes the current frame of the selected layer. save writes to BlockDrawings,
 * Drawings or ItemTextures, chosen by whether looks or category is set.
 */
package com.ralrazo.packeditor.gui;

import com.ralrazo.packeditor.AnchorParts;
import com.ralrazo.packeditor.BlockDrawings;
import com.ralrazo.packeditor.Category;
import com.ralrazo.packeditor.Drawings;
import com.ralrazo.packeditor.DrawnParts;
import com.ralrazo.packeditor.ImageColours;
import com.ralrazo.packeditor.ItemTextures;
import com.ralrazo.packeditor.PackEditorClient;
import com.ralrazo.packeditor.Variant;
import com.ralrazo.packeditor.WornArmour;
import com.ralrazo.packeditor.compat.ApeScreen;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_332;
import net.minecraft.class_342;

/** Pixel editor for a drawing: a category's, a block's (from {@link BlockLooksScreen}) or an item's.
 *  The drawing is a main image, which may be an animation strip of square frames, plus the faces,
 *  parts or worn layer its store keeps beside it. */
public class DrawScreen extends ApeScreen {

    /**
     * Opaque ARGB colours, laid out twelve to a row, so the 24 entries make two rows.
     */
    private static final int[] PALETTE = {0xFFFFFFFF, 0xFFC6C6C6, 0xFF8B8B8B, 0xFF4A4A4A, 0xFF1A1A1A, 0xFF000000,
            0xFFFF3B3B, 0xFFFF8A1F, 0xFFFFD93B, 0xFF7DFF3B, 0xFF2ECC40, 0xFF00E9FF, 0xFF3BA7FF, 0xFF2F4BFF,
            0xFF8A3BFF, 0xFFD93BFF, 0xFFFF6BD5, 0xFF8B5A2B, 0xFF5C3A1E, 0xFF5CFFC0, 0xFFFF5C8A, 0xFFFFF36B,
            0xFF7A0000, 0xFF003D7A};
    /**
     * A name's index here is the value of tool: 0 pencil, 1 eraser, 2 fill, 3 picker.
     */
    private static final String[] TOOLS = {"Pencil", "Eraser", "Fill", "Picker"};

    /**
     * Buttons are rebuilt by method_25426; selected only changes how a button is drawn.
     */
    private record Btn(int x, int y, int w, int h, String label, Runnable action, boolean selected) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /** One image of the drawing; only the main one (index 0) has more than one frame. */
    private static final class Layer {
        /**
         * key names the face or part in the store; it is null for a category's main image.
         */
        final String key, label;
        int w, h;
        /**
         * Each frame holds w × h pixels row by row, and all frames of a layer share one size.
         */
        List<int[]> frames = new ArrayList<>();
        /** Saved with the drawing: the main image, and others once loaded or painted. */
        boolean keep;

        Layer(String key, String label) { this.key = key; this.label = label; }

        class_1011 image() {
            // Frames are stacked top to bottom into one strip, so three 16×16 frames give a 16×48
            // image.
            int[] all = new int[w * h * frames.size()];
            for (int i = 0; i < frames.size(); i++) System.arraycopy(frames.get(i), 0, all, i * w * h, w * h);
            return WornArmour.toImage(all, w, h * frames.size());
        }
    }

    /** An undo point: a layer's frames before a change. */
    private record Step(Layer layer, List<int[]> frames, int frame) {}

    /**
     * Lets a lambda load an image and throw IOException, which the java.util.function types do not
     * allow.
     */
    private interface Load { class_1011 get(String key) throws IOException; }

    private final PackEditorScreen parent;
    private final BlockLooksScreen looks;     // set for a block drawing
    private final Category category;          // set for a category drawing
    private final ItemTextures.Entry entry;   // the block or item; null for a category
    private final String name;                // null for a new drawing
    private final List<Layer> layers = new ArrayList<>();
    private final Deque<Step> undo = new ArrayDeque<>();
    private final List<Btn> buttons = new ArrayList<>();
    /**
     * layer is the one shown and painted. worn points at the worn layer, or is null when there is
     * none.
     */
    private Layer layer, worn;
    private Category.Target wornTarget;
    private int[] box;                        // the worn face shown, or null for the whole layer
    private int[] dropped = new int[0];       // colours of a dropped picture
    /**
     * frame indexes layer.frames, frameTime is in ticks, tool indexes TOOLS, and colour starts as
     * opaque black.
     */
    private int frame, frameTime = 2, tool, colour = 0xFF000000;
    /**
     * saved means a stored drawing exists and shows Delete. confirmDelete arms it. painting stays
     * true while a pencil or eraser stroke is dragged.
     */
    private boolean saved, confirmDelete, painting;
    /**
     * typed keeps the name field's text across rebuilds of the layout.
     */
    private String typed = "", status = "";
    private class_342 nameField;

    // layout (computed in init)
    private int panelX, palY, nameY, cx, cy, cell;

    private DrawScreen(PackEditorScreen parent, BlockLooksScreen looks, Category category, ItemTextures.Entry entry, String name) {
        super(class_2561.method_43470("Draw"));
        this.parent = parent;
        this.looks = looks;
        this.category = category;
        this.entry = entry;
        this.name = name;
        // forItem replaces this with whether a saved texture was found.
        saved = name != null;
    }

    /** A block drawing from {@code start} (owned here, may be null); saving goes back to {@code looks}. */
    static DrawScreen forBlock(BlockLooksScreen looks, PackEditorScreen parent, ItemTextures.Entry block, class_1011 start, String name) {
        DrawScreen s = new DrawScreen(parent, looks, null, block, name);
        // The default offered for a new drawing; save prefers name when one is set.
        s.typed = BlockDrawings.newName(block.id());
        int ticks = name == null ? 0 : BlockDrawings.frameTime(block.id(), name);
        try {
            // For a new drawing every face loader returns null, so the faces come from vanilla
            // textures.
            s.faces(start, ticks, k -> name == null ? null : BlockDrawings.loadFace(block.id(), name, k));
        } catch (IOException e) {
            PackEditorClient.LOGGER.warn("Couldn't load {} to draw on", block.id(), e);
        }
        // ready runs even after a failed load and adds a blank main layer when none was made.
        return s.ready(ticks);
    }

    /** A category drawing: the saved one named, or a new one (null) from the vanilla texture. */
    static DrawScreen forCategory(PackEditorScreen parent, Category category, String name) {
        DrawScreen s = new DrawScreen(parent, null, category, null, name);
        List<String> taken = Drawings.list(category);
        // Counting starts past the number of saved drawings and skips taken names. With "Drawing
        // 1" and "Drawing 3" saved, n starts at 3, which is taken, so the default is "Drawing 4".
        int n = taken.size() + 1;
        while (taken.contains("Drawing " + n)) n++;
        s.typed = "Drawing " + n;
        int ticks = name == null ? 0 : Drawings.frameTime(category, name);
        try {
            // p[0] is the vanilla texture path, p[1] the key and p[2] the label. The first part
            // becomes the main layer, so only it can carry frames.
            if (category == Category.RESPAWN_ANCHOR)
                for (String[] p : AnchorParts.PARTS) s.layer(p[1], p[2], s.saved(p[1]), k -> vanilla(p[0]), ticks);
            else if (DrawnParts.has(category))
                for (DrawnParts.Part p : DrawnParts.parts(category))
                    s.layer(p.key(), p.label(), s.saved(p.key()), k -> DrawnParts.vanillaPart(p), ticks);
            else {
                s.layer(null, category.displayName, s.saved(null), k -> vanilla(category.targets.get(0).path()), ticks);
                // Obsidian's top and bottom are built from parts of the drawing.
                if (category == Category.OBSIDIAN) {
                    // Unless saved, these become copies of the main image's first frame and are
                    // saved only once painted.
                    s.layer("top", "Top", s.saved("top"), k -> null, 0);
                    s.layer("bottom", "Bottom", s.saved("bottom"), k -> null, 0);
                }
                // Only the single-image case gets a worn layer.
                s.worn(category.wornTarget(), name == null ? null : Drawings.loadWorn(category, name));
            }
        } catch (IOException e) {
            PackEditorClient.LOGGER.warn("Couldn't load {} to draw on", category.id, e);
        }
        return s.ready(ticks);
    }

    /** An item's drawing, from the saved one or the vanilla texture. */
    static DrawScreen forItem(PackEditorScreen parent, ItemTextures.Entry item) {
        DrawScreen s = new DrawScreen(parent, null, null, item, null);
        int ticks = 0;
        try {
            class_1011 start = ItemTextures.load(item.id());
            // A saved texture decides both the Delete button and whether a frame time is read.
            s.saved = start != null;
            if (s.saved) ticks = ItemTextures.frameTime(item.id());
            else start = ItemTextures.loadVanilla(item);
            s.faces(start, ticks, k -> ItemTextures.loadFace(item.id(), k));
            s.worn(WornArmour.wornTarget(item.id()), ItemTextures.loadWorn(item.id()));
        } catch (IOException e) {
            PackEditorClient.LOGGER.warn("Couldn't load {} to draw on", item.id(), e);
        }
        return s.ready(ticks);
    }

    private DrawScreen ready(int ticks) {
        // A category's main layer has a null key; every other main layer has the key "main".
        if (layers.isEmpty()) layers.add(blank(category == null ? "main" : null, "Main", null));
        // A tick count of 0 keeps the default of 2 for frames added later.
        if (ticks > 0) frameTime = ticks;
        select(layers.get(0));
        return this;
    }

    private class_1011 saved(String key) throws IOException {
        if (name == null) return null;
        // Without a name nothing is saved, so this returns null. A null key reads the main drawing
        // and any other key a part.
        return key == null ? Drawings.load(category, name) : Drawings.loadPart(category, name, key);
    }

    private static class_1011 vanilla(String texture) throws IOException {
        // Returns null when the path is null or the asset is not found, so layer falls back to a
        // blank.
        byte[] b = texture == null ? null : Variant.readVanillaAsset("textures/" + texture);
        return b == null ? null : class_1011.method_49277(b);
    }

    /** The block's or item's faces, the main one from {@code main}. */
    private void faces(class_1011 main, int ticks, Load saved) throws IOException {
        // Only the face keyed "main" takes the given image and frame time. The others prefer their
        // saved image and fall back to their vanilla texture.
        for (ItemTextures.Face f : ItemTextures.faces(entry))
            if (f.key().equals("main")) layer("main", f.label(), main, k -> null, ticks);
            else layer(f.key(), f.label(), saved.get(f.key()), k -> vanilla(f.texture()), 0);
    }

    private void worn(Category.Target target, class_1011 saved) throws IOException {
        // autoWorn reads layers.get(0), so a main layer must already exist.
        if (target == null || layers.isEmpty()) return;
        wornTarget = target;
        layer("worn", "Worn", saved, k -> autoWorn(), 0);
        // layer has just appended the worn layer, so it is the last entry.
        worn = layers.get(layers.size() - 1);
    }

    /** The worn part coloured from the main image, as the pack build makes it when none is painted. */
    private class_1011 autoWorn() throws IOException {
        Layer m = layers.get(0);
        // The icon is closed here; the returned image belongs to the caller, which closes it.
        try (class_1011 icon = WornArmour.toImage(m.frames.get(0), m.w, m.h)) {
            return WornArmour.autoPart(wornTarget, icon);
        }
    }

    /** Adds a layer from the saved image, else from {@code vanilla}; the images are closed here.
     *  A saved main image with a frame time is split into its square frames. */
    private void layer(String key, String label, class_1011 saved, Load vanilla, int ticks) throws IOException {
        Layer main = layers.isEmpty() ? null : layers.get(0);
        class_1011 img = saved != null ? saved : vanilla.get(key);
        if (img == null) { layers.add(blank(key, label, main)); return; }
        Layer l = new Layer(key, label);
        // The first layer is always kept. A later one is kept only if it came from a saved image,
        // so vanilla faces are not written back unless painted.
        l.keep = saved != null || main == null;
        try (img) {
            int ih = img.method_4323();
            l.w = img.method_4307();
            // Tall strips of square frames show their first frame, or every frame when animated.
            l.h = ih > l.w && ih % l.w == 0 ? l.w : ih;
            int[] px = WornArmour.pixels(img);
            // Only a saved main image with a frame time is split; a 16×64 strip gives h = 16 and
            // 64 / 16 = 4 frames. A 16×24 image stays one 16×24 frame, because 24 is not a
            // multiple of 16.
            int n = saved != null && main == null && ticks > 0 ? ih / l.h : 1;
            for (int i = 0; i < n; i++) l.frames.add(Arrays.copyOfRange(px, i * l.w * l.h, (i + 1) * l.w * l.h));
        }
        layers.add(l);
    }

    /** A layer with nothing to start from: a copy of the main image's first frame, or blank 16×16. */
    private static Layer blank(String key, String label, Layer main) {
        Layer l = new Layer(key, label);
        l.w = main == null ? 16 : main.w;
        l.h = main == null ? 16 : main.h;
        // 256 zeros make a fully transparent 16×16 frame.
        l.frames.add(main == null ? new int[256] : main.frames.get(0).clone());
        // Only a blank main layer is kept; a copy of the main image is saved only once painted.
        l.keep = main == null;
        return l;
    }

    private void select(Layer l) {
        layer = l;
        frame = 0;
        // box is cleared because a face box of the previous layer may not fit this one's size.
        box = null;
        // An unpainted worn layer follows the main image.
        if (l == worn && !l.keep) {
            try (class_1011 img = autoWorn()) {
                // The automatic image replaces frame 0 only when its size matches; otherwise the
                // previous pixels stay.
                if (img != null && img.method_4307() == l.w && img.method_4323() == l.h) l.frames.set(0, WornArmour.pixels(img));
            } catch (IOException e) {
                PackEditorClient.LOGGER.warn("Couldn't colour the worn layer", e);
            }
        }
    }

    @Override
    protected void method_25426() {
        // The list is rebuilt from scratch, so labels and selected flags follow the current state.
        buttons.clear();
        final int top = 34, bottom = field_22790 - 10, pw = 194;
        panelX = field_22789 - 12 - pw;
        int y = top, tw = (pw - 6) / 3;

        if (layers.size() > 1) {
            for (int i = 0; i < layers.size(); i++) {
                Layer l = layers.get(i);
                buttons.add(new Btn(panelX + (i % 3) * (tw + 3), y + (i / 3) * 18, tw, 15, l.label, () -> select(l), layer == l));
            }
            // Three tabs per row, 18 px apart, so five layers take (5 + 2) / 3 = 2 rows.
            y += 18 * ((layers.size() + 2) / 3) + 4;
        }
        if (layer == worn) {
            // The worn faces, as boxes in 64×32 sheet units scaled to the layer.
            List<WornArmour.Face> faces = WornArmour.faces(wornTarget);
            int rw = wornTarget.region() != null ? wornTarget.region()[2] : 64;
            for (int i = 0; i < faces.size(); i++) {
                int[] b = faces.get(i).box();
                // With rw = 64 and a 128-wide worn layer, a box {8, 8, 8, 8} becomes {16, 16, 16,
                // 16}. A null face box stays null and shows the whole layer.
                int[] scaled = b == null ? null : new int[] {b[0] * worn.w / rw, b[1] * worn.w / rw, b[2] * worn.w / rw, b[3] * worn.w / rw};
                buttons.add(new Btn(panelX + (i % 3) * (tw + 3), y + (i / 3) * 18, tw, 15, faces.get(i).label(),
                        () -> box = scaled, Arrays.equals(box, scaled)));
            }
            y += 18 * ((faces.size() + 2) / 3) + 4;
        }
        int qw = (pw - 9) / 4;
        for (int i = 0; i < TOOLS.length; i++) {
            final int t = i;
            buttons.add(new Btn(panelX + i * (qw + 3), y, qw, 15, TOOLS[i], () -> tool = t, tool == i));
        }
        // Leaves room above the swatches for the colour readout drawn at palY − 13.
        palY = y + 32;
        // The 24 palette colours take two rows of 12; dropped colours, at most 12, add one more
        // row.
        y = palY + 15 * ((PALETTE.length + 11) / 12 + (dropped.length > 0 ? 1 : 0)) + 4;

        buttons.add(new Btn(panelX, y, 46, 15, "↶ Undo", this::undo, false));
        // Frame controls appear only for the main layer, the only one that can hold frames.
        if (layer == layers.get(0)) {
            int n = layer.frames.size(), x = panelX + 49;
            // Adding n − 1 before the modulo wraps frame 0 round to the last frame.
            buttons.add(new Btn(x, y, 16, 15, "◀", () -> frame = (frame + n - 1) % n, false));
            buttons.add(new Btn(x + 19, y, 58, 15, "Frame " + (frame + 1) + "/" + n, () -> {}, false));
            buttons.add(new Btn(x + 80, y, 16, 15, "▶", () -> frame = (frame + 1) % n, false));
            buttons.add(new Btn(x + 99, y, 21, 15, "+", this::addFrame, false));
            buttons.add(new Btn(x + 123, y, 22, 15, "−", this::removeFrame, false));
            if (n > 1) {
                y += 18;
                // Frame time never drops below 1 tick.
                buttons.add(new Btn(panelX, y, 16, 15, "−", () -> frameTime = Math.max(1, frameTime - 1), false));
                buttons.add(new Btn(panelX + 19, y, pw - 38, 15, "Frame time: " + frameTime + " ticks", () -> {}, false));
                buttons.add(new Btn(panelX + pw - 16, y, 16, 15, "+", () -> frameTime++, false));
            }
        }
        nameField = null;
        // Only a new block or category drawing gets a name field; item drawings and saved ones
        // keep their names.
        if (name == null && (looks != null || category != null)) {
            nameY = y + 32;
            nameField = new class_342(field_22793, panelX + 1, nameY, pw - 2, 14, class_2561.method_43470("Name"));
            nameField.method_1880(Drawings.MAX_NAME);
            nameField.method_1852(typed);
            nameField.method_1863(s -> typed = s);
            method_25429(nameField);
        }

        boolean del = saved;
        // With Delete, three buttons share the 194 px panel at 62 px each; without it, two take 95
        // px each.
        int fw = del ? (pw - 6) / 3 : (pw - 3) / 2, x = panelX;
        buttons.add(new Btn(x, bottom - 20, fw, 18, "✔ Save", this::save, false));
        // x moves past Delete so that Cancel comes third.
        if (del) buttons.add(new Btn(x += fw + 3, bottom - 20, fw, 18, confirmDelete ? "Sure?" : "Delete", this::delete, confirmDelete));
        buttons.add(new Btn(x + fw + 3, bottom - 20, fw, 18, "Cancel", this::method_25419, false));

        // The canvas fills the space left of the panel, whole screen pixels per texture pixel.
        int vw = box == null ? layer.w : box[2], vh = box == null ? layer.h : box[3];
        int areaW = panelX - 24, areaH = bottom - top - 20;
        // At 854×480, panelX = 648 and the area is 624×416, so a 16×16 view gets cell = min(39,
        // 26) = 26. cell stays at least 1 even when the view does not fit.
        cell = Math.max(1, Math.min(areaW / vw, areaH / vh));
        cx = 12 + (areaW - cell * vw) / 2;
        cy = top + (areaH - cell * vh) / 2;
    }

    /**
     * Deep copies, so painting after this point cannot change the stored step. At most 64 steps
     * are kept, and the oldest is dropped.
     */
    private void remember() {
        List<int[]> copy = new ArrayList<>();
        for (int[] f : layer.frames) copy.add(f.clone());
        undo.push(new Step(layer, copy, frame));
        if (undo.size() > 64) undo.removeLast();
    }

    private void undo() {
        Step s = undo.poll();
        if (s == null) return;
        // select resets frame and box, and recolours an unpainted worn layer, before the stored
        // frames are put back.
        if (s.layer() != layer) select(s.layer());
        // keep is not restored, so a layer painted and then undone is still saved.
        layer.frames = s.frames();
        frame = Math.min(s.frame(), layer.frames.size() - 1);
    }

    private void addFrame() {
        remember();
        // The copy goes right after the current frame and becomes the current one.
        layer.frames.add(frame + 1, layer.frames.get(frame).clone());
        frame++;
    }

    private void removeFrame() {
        // The last remaining frame cannot be removed.
        if (layer.frames.size() < 2) return;
        remember();
        layer.frames.remove(frame);
        frame = Math.min(frame, layer.frames.size() - 1);
    }

    /** Applies the tool to the pixel under the pointer; {@code first} on the click that starts a stroke. */
    private void paint(double mx, double my, boolean first) {
        int vw = box == null ? layer.w : box[2], vh = box == null ? layer.h : box[3];
        int vx = box == null ? 0 : box[0], vy = box == null ? 0 : box[1];
        // floor keeps points just left of or above the canvas negative, so they are rejected
        // instead of rounding into column or row 0.
        int x = (int) Math.floor((mx - cx) / cell), y = (int) Math.floor((my - cy) / cell);
        if (x < 0 || y < 0 || x >= vw || y >= vh) return;
        int[] px = layer.frames.get(frame);
        // The index runs into the whole layer, offset by the box's corner.
        int i = (vy + y) * layer.w + vx + x;
        // The picker takes the colour without an undo step and switches back to the pencil.
        if (tool == 3) { colour = px[i]; tool = 0; method_41843(); return; }
        // Only the click that starts a stroke records an undo step, so a whole drag undoes at
        // once.
        if (first) remember();
        layer.keep = true;
        // The eraser writes 0, a fully transparent pixel.
        if (tool != 2) { px[i] = tool == 1 ? 0 : colour; return; }
        // Flood fill of the touching pixels of the same colour, inside the shown box.
        int from = px[i];
        // Without this return, pixels already set to colour would still match from, and the loop
        // would never end.
        if (from == colour) return;
        Deque<Integer> todo = new ArrayDeque<>(List.of(i));
        while (!todo.isEmpty()) {
            int j = todo.pop(), jx = j % layer.w, jy = j / layer.w;
            // j < 0 catches steps above row 0. A step below the last row gives jy ≥ h, which the
            // box test rejects before px is read.
            if (j < 0 || jx < vx || jy < vy || jx >= vx + vw || jy >= vy + vh || px[j] != from) continue;
            px[j] = colour;
            // Left and right stay on the row; rows off the box are skipped above.
            if (jx > vx) todo.push(j - 1);
            if (jx < vx + vw - 1) todo.push(j + 1);
            todo.push(j - layer.w);
            todo.push(j + layer.w);
        }
    }

    private void save() {
        // A saved drawing keeps its name; a new one goes through Drawings.cleanName.
        String n = name != null ? name : Drawings.cleanName(typed);
        if (nameField != null) {
            if (n.isEmpty()) { status = "Give the drawing a name"; return; }
            // Checked only when the name field is shown. Block names must be unique per block id,
            // and category names per category.
            if ((looks != null ? BlockDrawings.list(entry.id()) : Drawings.list(category)).contains(n)) {
                status = "'" + n + "' already exists"; return;
            }
        }
        // A single frame is saved with a frame time of 0.
        int ticks = layers.get(0).frames.size() > 1 ? frameTime : 0;
        // w is null unless the worn layer is kept; both images are closed when the block ends.
        try (class_1011 main = layers.get(0).image(); class_1011 w = worn != null && worn.keep ? worn.image() : null) {
            if (looks != null) BlockDrawings.save(entry.id(), n, main, ticks);
            else if (category != null) {
                Drawings.save(category, n, main);
                Drawings.saveFrameTime(category, n, ticks);
                if (worn != null) Drawings.saveWorn(category, n, w);
            } else {
                ItemTextures.save(entry.id(), main, w);
                ItemTextures.saveFrameTime(entry.id(), ticks);
            }
            // Layer 0 and the worn layer are written above; the other layers are written only when
            // kept.
            for (Layer l : layers.subList(1, layers.size()))
                if (l.keep && l != worn) try (class_1011 img = l.image()) {
                    if (looks != null) BlockDrawings.saveFace(entry.id(), n, l.key, img);
                    else if (category != null) Drawings.savePart(category, n, l.key, img);
                    else ItemTextures.saveFace(entry.id(), l.key, img);
                }
        } catch (IOException e) {
            status = "Couldn't save: " + e.getMessage();
            return;
        }
        // The owner gets the saved name before the screen closes.
        if (looks != null) looks.onSaved(n);
        else if (category != null) parent.onDrawn(category, n);
        else parent.onItemDrawn(entry);
        method_25419();
    }

    private void delete() {
        // The first click only arms the delete.
        if (!confirmDelete) { confirmDelete = true; return; }
        try {
            if (looks != null) BlockDrawings.delete(entry.id(), name);
            else if (category != null) Drawings.delete(category, name);
            else ItemTextures.delete(entry.id());
        } catch (IOException e) {
            status = "Couldn't delete: " + e.getMessage();
            return;
        }
        // After a delete, a category owner is passed null as the name.
        if (looks != null) looks.onDeleted(name);
        else if (category != null) parent.onDrawn(category, null);
        else parent.onItemDrawn(entry);
        method_25419();
    }

    @Override
    public void method_25419() { field_22787.method_1507(looks != null ? looks : parent); }

    @Override
    protected boolean onClick(ApeScreen.Ptr click, boolean doubled) {
        double mx = click.x(), my = click.y();
        if (click.button() == 0) {
            for (Btn b : buttons)
                if (b.contains(mx, my)) {
                    // Any other button disarms a pending delete, so "Sure?" needs two clicks in a
                    // row.
                    if (!b.label().equals("Delete") && !b.label().equals("Sure?")) confirmDelete = false;
                    b.action().run();
                    // method_41843 runs only while this screen is still current, since Save,
                    // Delete and Cancel switch away.
                    if (field_22787.field_1755 == this) method_41843();
                    return true;
                }
            if (mx >= cx && my >= cy && mx < cx + cell * (box == null ? layer.w : box[2]) && my < cy + cell * (box == null ? layer.h : box[3])) {
                // Only the pencil and eraser continue on drag; fill and picker act once per click.
                painting = tool < 2;
                paint(mx, my, true);
                return true;
            }
            int[] swatches = swatches();
            for (int i = 0; i < swatches.length; i++) {
                int sx = panelX + (i % 12) * 16, sy = palY + (i / 12) * 15;
                if (mx >= sx && mx < sx + 14 && my >= sy && my < sy + 13) {
                    colour = swatches[i];
                    // A swatch switches the eraser or picker to the pencil but keeps the fill
                    // tool.
                    if (tool != 2) tool = 0;
                    method_41843();
                    return true;
                }
            }
        }
        return super.onClick(click, doubled);
    }

    @Override
    protected boolean onDrag(ApeScreen.Ptr click, double dx, double dy) {
        // Dragged pixels add no undo steps of their own.
        if (painting) { paint(click.x(), click.y(), false); return true; }
        return super.onDrag(click, dx, dy);
    }

    @Override
    protected boolean onRelease(ApeScreen.Ptr click) { painting = false; return super.onRelease(click); }

    @Override
    protected boolean onKey(Key key) {
        if (key.isEscape()) { method_25419(); return true; }
        return super.onKey(key);
    }

    /** A dropped picture adds its most common colours (up to 12) to the palette. */
    @Override
    protected void onFiles(List<Path> paths) {
        for (Path p : paths)
            if (ImageColours.isImage(p)) {
                try {
                    Map<Integer, int[]> seen = new LinkedHashMap<>();
                    // The mask keeps alpha and the top three bits of each channel. 0xFF203040 and
                    // 0xFF213141 therefore fall in one group, represented by the first colour
                    // seen.
                    for (int c : ImageColours.palette(p)) seen.computeIfAbsent(c & 0xFFE0E0E0, k -> new int[] {c, 0})[1]++;
                    // Groups sort by count, most used first, and the top 12 replace any earlier
                    // dropped colours.
                    dropped = seen.values().stream().sorted((a, b) -> b[1] - a[1]).limit(12).mapToInt(a -> a[0]).toArray();
                    status = "Colours from " + p.getFileName();
                } catch (IOException e) {
                    status = "Couldn't read the picture: " + e.getMessage();
                }
                method_41843();
                // Only the first image among the dropped paths is used.
                return;
            }
    }

    private int[] swatches() {
        // Palette first, then dropped colours, in the order that the click test and the drawing
        // both use.
        int[] all = Arrays.copyOf(PALETTE, PALETTE.length + dropped.length);
        System.arraycopy(dropped, 0, all, PALETTE.length, dropped.length);
        return all;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);
        // Seconds, which drive the shifting accent colours.
        double t = class_156.method_658() / 1000.0;
        PackEditorScreen.round(g, 6, 6, field_22789 - 12, field_22790 - 12, 0x70101018);
        PackEditorScreen.outline(g, 6, 6, field_22789 - 12, field_22790 - 12, 0x40FFFFFF);

        String what = category != null ? category.displayName : new class_1799(entry.item()).method_7964().getString();
        class_2561 title = class_2561.method_43470("✎ Draw ")
                .method_10862(class_2583.field_24360.method_10982(true).method_36139(PackEditorScreen.accent(t * 0.15) & 0xFFFFFF))
                .method_10852(class_2561.method_43470("— " + what + (name != null ? " › " + name : ""))
                        .method_10862(class_2583.field_24360.method_10982(false).method_36139(0xC9C1DC)));
        g.method_51439(field_22793, title, 14, 14, 0xFFFFFFFF, true);

        // ---- canvas, with a checkerboard under see-through pixels
        int vw = box == null ? layer.w : box[2], vh = box == null ? layer.h : box[3];
        int vx = box == null ? 0 : box[0], vy = box == null ? 0 : box[1];
        int[] px = layer.frames.get(frame);
        for (int y = 0; y < vh; y++) for (int x = 0; x < vw; x++) {
            int x0 = cx + x * cell, y0 = cy + y * cell, c = px[(vy + y) * layer.w + vx + x];
            // A pixel that is not fully opaque gets the checkerboard first. A half-transparent one
            // then blends over it, and a fully transparent one shows only the checkerboard.
            if ((c >>> 24) != 255) g.method_25294(x0, y0, x0 + cell, y0 + cell, ((x + y) & 1) == 0 ? 0xFF2A2536 : 0xFF221E2C);
            if ((c >>> 24) != 0) g.method_25294(x0, y0, x0 + cell, y0 + cell, c);
        }
        PackEditorScreen.outline(g, cx - 1, cy - 1, vw * cell + 2, vh * cell + 2, PackEditorScreen.accent(t * 0.1));
        String hint = status.isEmpty() ? "Click or drag to paint · drop a picture to add its colours" : status;
        g.method_51433(field_22793, field_22793.method_27523(hint, panelX - 24), 12, field_22790 - 24, 0xFF8D85A3, false);

        for (Btn b : buttons) {
            boolean hov = b.contains(mouseX, mouseY);
            // The Save button is found by its ✔ label and drawn with a gradient instead of the
            // flat fill.
            boolean primary = b.label().startsWith("✔");
            if (primary) g.method_25296(b.x(), b.y(), b.x() + b.w(), b.y() + b.h(), PackEditorScreen.accent(t * 0.15), PackEditorScreen.accent(t * 0.15 + 0.33));
            else PackEditorScreen.round(g, b.x(), b.y(), b.w(), b.h(), b.selected() ? 0xFF3A2C55 : hov ? 0xFF221B2F : 0xFF17131F);
            PackEditorScreen.outline(g, b.x(), b.y(), b.w(), b.h(), b.selected() && !primary ? PackEditorScreen.accent(t * 0.2) : hov ? 0xFFFFFFFF : 0xFF2C2539);
            g.method_25300(field_22793, b.label(), b.x() + b.w() / 2, b.y() + (b.h() - 8) / 2, b.label().equals("Sure?") ? 0xFFFF6B6B : 0xFFFFFFFF);
        }

        // ---- colour and palette
        g.method_25294(panelX, palY - 13, panelX + 10, palY - 3, colour);
        PackEditorScreen.outline(g, panelX, palY - 13, 10, 10, 0xFFFFFFFF);
        g.method_51433(field_22793, String.format("Colour  #%08X", colour), panelX + 14, palY - 12, 0xFFC9C1DC, false);
        int[] swatches = swatches();
        for (int i = 0; i < swatches.length; i++) {
            // The same 12-per-row grid as the swatch test in onClick.
            int sx = panelX + (i % 12) * 16, sy = palY + (i / 12) * 15;
            PackEditorScreen.round(g, sx, sy, 14, 13, swatches[i]);
            PackEditorScreen.outline(g, sx, sy, 14, 13, swatches[i] == colour ? 0xFFFFFFFF : 0x50FFFFFF);
        }
        if (nameField != null) {
            g.method_51433(field_22793, "Name", panelX, nameY - 11, 0xFFC9C1DC, false);
            PackEditorScreen.round(g, panelX, nameY - 1, nameField.method_25368() + 2, 16, 0x50000000);
            nameField.method_25394(g, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public boolean method_25421() { return false; }
}
