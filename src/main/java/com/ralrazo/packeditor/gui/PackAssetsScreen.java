/*
 * Lists the user's uploaded resource packs and either picks one as the sky (mode 0) or opens a
 * pack and imports single block textures (mode 1) or non-block item textures (mode 2) from it.
 * refresh rebuilds the pack list and, once a pack is selected, the filtered texture list.
 * Rendering and clicks share one layout: 26 px rows from y 82, and a bar of four buttons at the
 * bottom. Texture previews are registered once per texture id and released when going back to the
 * pack list or closing. Picking and copying packs run on daemon threads, and the busy flag blocks
 * list clicks and new drops until their results are posted back with execute.
 */
package com.ralrazo.packeditor.gui;

import com.ralrazo.packeditor.BlockDrawings;
import com.ralrazo.packeditor.ExternalPack;
import com.ralrazo.packeditor.ImportedAssets;
import com.ralrazo.packeditor.ItemTextures;
import com.ralrazo.packeditor.PackEditorClient;
import com.ralrazo.packeditor.PvpPreferences;
import com.ralrazo.packeditor.SkyImports;
import com.ralrazo.packeditor.UserPacks;
import com.ralrazo.packeditor.compat.ApeScreen;
import com.ralrazo.packeditor.compat.Gui;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/** Importer: choose a sky pack, or choose a pack and then the exact textures to take from it. */
public final class PackAssetsScreen extends ApeScreen {
    /**
     * The registered texture id plus the frame's pixel size, which Gui.texture needs to scale the
     * whole frame into the 18x18 slot.
     */
    private record Preview(class_2960 id, int w, int h) {}
    private final PackEditorScreen parent;
    /** 0 sky, 1 block, 2 item. */
    private final int mode;
    /**
     * Both lists start empty and are only ever replaced whole by refresh.
     */
    private List<ExternalPack> packs = List.of();
    private List<ItemTextures.Entry> items = List.of();
    /**
     * A null value shows the pack list; sky mode never sets it, since a click there stores the sky
     * instead.
     */
    private ExternalPack selected;
    /**
     * The index of the first visible row, kept by clamp within 0 to count() - rows().
     */
    private int scroll;
    private String status = "";
    /**
     * True while a picker or copy thread runs; onClick then passes left clicks to super, and
     * onFiles returns at once.
     */
    private boolean busy;
    /**
     * Keyed by texture id; a null value records a failed or missing read so it is not retried on
     * every frame.
     */
    private final Map<String, Preview> previews = new HashMap<>();
    /**
     * Static, so preview ids stay unique across every instance of this screen, even after it is
     * reopened.
     */
    private static int counter;

    public PackAssetsScreen(PackEditorScreen parent, int mode) {
        super(class_2561.method_43470("Import from pack"));
        this.parent = parent; this.mode = mode; refresh();
    }

    private void refresh() {
        // Sky mode lists only packs that SkyImports reports as holding a sky; the other modes list
        // every scanned pack.
        packs = UserPacks.scan().stream().filter(p -> mode != 0 || SkyImports.containsSky(p)).toList();
        // Mode 1 keeps block entries and mode 2 keeps the rest, each only if the selected pack
        // contains it; with no selection the old list is kept, but count() ignores it then.
        if (selected != null) items = ItemTextures.everything().stream()
                .filter(e -> (mode == 1 ? BlockDrawings.isBlock(e) : !BlockDrawings.isBlock(e))
                        && ImportedAssets.contains(selected, e)).toList();
        clamp();
    }

    /**
     * Centres a 480 px panel with a 10 px minimum margin: width 1000 gives 260, width 400 gives
     * 10.
     */
    private int left() { return Math.max(10, (field_22789 - 480) / 2); }
    private int panelWidth() { return Math.min(480, field_22789 - 20); }
    /**
     * Rows fit between the list top and the button bar: height 400 gives (400 - 138) / 26 = 10
     * rows, and never fewer than 1.
     */
    private int rows() { return Math.max(1, (field_22790 - 138) / 26); }
    private int count() { return selected == null || mode == 0 ? packs.size() : items.size(); }
    /**
     * With 12 entries and 10 rows, scroll stays within 0 to 2; with fewer entries than rows it is
     * 0.
     */
    private void clamp() { scroll = Math.max(0, Math.min(scroll, Math.max(0, count() - rows()))); }
    private void drawText(class_332 ctx, String s, int x, int y, int color) { ctx.method_51433(field_22793, s, x, y, color, false); }

    @Override public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // Clamped again on every frame because a window resize changes rows().
        ctx.method_25294(0, 0, field_22789, field_22790, 0xEE15121F); clamp();
        int l = left(), w = panelWidth();
        drawText(ctx, mode == 0 ? "Import sky pack" : mode == 1 ? "Import blocks from a pack" : "Import PvP items from a pack", l, 14, 0xFFFFFFFF);
        drawText(ctx, mode == 0 ? "Choose a sky; tint it from the Sky tab." : "Choose a pack, then click the texture you want to import.", l, 32, 0xFFCBC0DC);
        drawText(ctx, mode == 0 ? "Skybox packs need a compatible renderer." : "Imports only your picks. The pack's GUI stays untouched.", l, 46, 0xFFAFA6BF);
        String title = mode == 0 ? "Selected: " + (PvpPreferences.sky().isEmpty() ? "Original sky" : PvpPreferences.sky())
                : selected == null ? "Your uploaded packs" : selected.displayName + " - " + items.size() + " available textures";
        drawText(ctx, title, l, 64, 0xFFD4B9FF);
        for (int row = 0; row < rows() && row + scroll < count(); row++) {
            // Each row is 24 px tall with a 2 px gap; hot means the mouse is inside that box.
            int i = row + scroll, y = 82 + row * 26; boolean hot = mx >= l && mx < l + w && my >= y && my < y + 24;
            ctx.method_25294(l, y, l + w, y + 24, hot ? 0xFF4E3F64 : 0xFF2C2538);
            if (selected != null && mode != 0) {
                ItemTextures.Entry item = items.get(i); Preview preview = preview(item);
                // A null preview draws no icon, only the name.
                if (preview != null) Gui.texture(ctx, preview.id(), l + 4, y + 3, 18, 18, preview.w(), preview.h(), 0xFFFFFFFF);
                drawText(ctx, item.id().replace('_', ' ') + (ImportedAssets.picked(item.id()) ? "  [imported]" : ""), l + 30, y + 8, 0xFFF0EAF8);
            } else {
                ExternalPack pack = packs.get(i);
                // Marks the pack whose file name equals the stored sky preference.
                drawText(ctx, pack.displayName + (mode == 0 && pack.fileName.equals(PvpPreferences.sky()) ? "  [selected]" : ""), l + 8, y + 8, 0xFFF0EAF8);
            }
        }
        if (count() == 0) drawText(ctx, selected == null ? "Upload a .zip or folder, or drop a pack onto this window." : "This pack has no matching textures.", l + 6, 88, 0xFFBFB4CE);
        if (!status.isEmpty()) drawText(ctx, status, l, field_22790 - 53, 0xFFFFC775);
        // The fourth button resets to the original sky in sky mode, and otherwise returns to the
        // pack list.
        String[] labels = {"Back", "Upload .zip", "Folder", mode == 0 ? "Original sky" : "Choose pack"};
        // Four buttons with three 6 px gaps: w = 480 gives bw = 115, so the buttons start at l, l
        // + 121, l + 242 and l + 363.
        int bw = (w - 18) / 4;
        for (int i = 0; i < 4; i++) { int x = l + i * (bw + 6), y = field_22790 - 32;
            ctx.method_25294(x, y, x + bw, y + 22, 0xFF594079); drawText(ctx, labels[i], x + 6, y + 7, 0xFFFFFFFF); }
    }

    /**
     * Reads the texture from the selected pack and keeps only its top square, which is the first
     * frame of a vertical strip, then registers it as a dynamic texture under
     * packeditor:import_preview/N. Any exception is logged and a null result is cached.
     */
    private Preview preview(ItemTextures.Entry item) {
        if (previews.containsKey(item.id())) return previews.get(item.id());
        Preview result = null;
        try {
            byte[] bytes = selected.readTexture(item.texture());
            if (bytes != null) {
                // h is the smaller side: a 16x64 strip gives a 16x16 frame, while a 32x16 image is
                // copied whole.
                class_1011 full = class_1011.method_49277(bytes); int h = Math.min(full.method_4307(), full.method_4323());
                class_1011 frame = new class_1011(full.method_4307(), h, true);
                for (int y = 0; y < h; y++) for (int x = 0; x < full.method_4307(); x++) Gui.setPx(frame, x, y, Gui.px(full, x, y));
                // The source is closed once its pixels are copied, because only frame is handed to
                // the texture.
                full.close(); class_2960 id = class_2960.method_60655("packeditor", "import_preview/" + counter++);
                field_22787.method_1531().method_4616(id, Gui.dynamicTexture("Imported pack preview", frame));
                result = new Preview(id, frame.method_4307(), frame.method_4323());
            }
        } catch (Exception e) { PackEditorClient.LOGGER.warn("Could not preview imported texture {}", item.id(), e); }
        previews.put(item.id(), result); return result;
    }

    /**
     * Unregisters every cached preview and empties the cache, so the next preview reads the pack
     * again.
     */
    private void releasePreviews() { for (Preview p : previews.values()) if (p != null) field_22787.method_1531().method_4615(p.id()); previews.clear(); }

    @Override protected boolean onClick(Ptr p, boolean doubled) {
        // Clicks with other buttons, or any click while busy, go to the base screen.
        if (p.button() != 0 || busy) return super.onClick(p, doubled);
        int l = left(), w = panelWidth();
        // The hit box matches the drawn buttons: 22 px tall, starting 32 px above the bottom.
        if (p.y() >= field_22790 - 32 && p.y() < field_22790 - 10 && p.x() >= l && p.x() < l + w) {
            // Divides by one button plus its gap: w = 480 gives a 121 px step, so x - l = 250
            // picks action 2 (Folder). A click in a gap counts for the button to its left.
            int action = (int) (p.x() - l) / ((w - 18) / 4 + 6);
            if (action == 0) method_25419();
            else if (action == 1 || action == 2) choose(action == 2);
            else if (mode == 0) { try { PvpPreferences.sky(""); PvpPreferences.save(); status = "Original sky selected - press Apply in the editor."; } catch (Exception e) { status = e.getMessage(); } }
            else { selected = null; scroll = 0; releasePreviews(); refresh(); }
            return true;
        }
        // A cast truncates toward zero, so a y just above 82 still gives row 0; the next check
        // rejects it by y itself.
        int row = (int) (p.y() - 82.0) / 26, i = row + scroll;
        if (p.y() < 82.0 || row >= rows() || i >= count() || p.x() < l || p.x() >= l + w) return super.onClick(p, doubled);
        try {
            // The sky only takes effect when the editor applies it.
            if (mode == 0) { PvpPreferences.sky(packs.get(i).fileName); PvpPreferences.save(); status = "Sky selected - go back and press Apply."; }
            else if (selected == null) { selected = packs.get(i); scroll = 0; refresh(); }
            else { ItemTextures.Entry item = items.get(i); ImportedAssets.pick(item, selected); parent.importedAsset(item, selected);
                status = "Imported " + item.id().replace('_', ' ') + " - press Apply in the editor."; }
        } catch (Exception e) { status = "Could not import: " + e.getMessage(); }
        return true;
    }

    /**
     * Opens the native file or folder dialog off the render thread. A null result means it was
     * cancelled or failed, and any path goes on to onFiles on the client thread.
     */
    private void choose(boolean folder) {
        busy = true; status = "Choose a resource pack...";
        Thread thread = new Thread(() -> {
            String picked = null;
            try {
                String start = System.getProperty("user.home") + File.separator;
                if (folder) picked = TinyFileDialogs.tinyfd_selectFolderDialog("Choose resource pack folder", start);
                else try (MemoryStack stack = MemoryStack.stackPush()) {
                    // A single *.zip filter, allocated on the stack and freed when the try block
                    // ends; flip limits the buffer to that one pointer.
                    PointerBuffer filters = stack.mallocPointer(1).put(stack.UTF8("*.zip")).flip();
                    picked = TinyFileDialogs.tinyfd_openFileDialog("Import resource pack", start, filters, "Resource packs (*.zip)", false);
                }
            } catch (Throwable t) { PackEditorClient.LOGGER.warn("Pack picker failed", t); }
            final String result = picked;
            // busy is cleared before onFiles is called, otherwise its busy check would drop the
            // chosen file.
            field_22787.execute(() -> { busy = false; if (result != null) onFiles(List.of(Path.of(result))); else status = "No pack chosen."; });
        }, "APE pack importer");
        thread.setDaemon(true); thread.start();
    }

    /**
     * Also receives files dropped onto the window. Copies each path with UserPacks.add on a daemon
     * thread, then tells the parent and refreshes on the client thread.
     */
    @Override protected void onFiles(List<Path> files) {
        if (busy) return; busy = true; status = "Importing pack...";
        Thread thread = new Thread(() -> {
            String result = "Pack imported. Choose it above.";
            // The first failure stops the loop; files added before it stay added.
            try { for (Path file : files) UserPacks.add(file); } catch (Exception e) { result = "Could not import: " + e.getMessage(); }
            final String message = result;
            field_22787.execute(() -> { busy = false; status = message; parent.refreshImportedPacks(); refresh(); });
        }, "APE pack copy");
        thread.setDaemon(true); thread.start();
    }
    /**
     * One row per wheel event in its direction, whatever the scroll amount.
     */
    @Override public boolean method_25401(double mx, double my, double horizontal, double vertical) { scroll -= (int) Math.signum(vertical); clamp(); return true; }
    @Override protected boolean onKey(Key key) { if (key.isEscape()) { method_25419(); return true; } return super.onKey(key); }
    /**
     * Releases the registered previews before returning to the parent; Escape closes through here
     * too.
     */
    @Override public void method_25419() { releasePreviews(); field_22787.method_1507(parent); }
}
