/*
 * Shows one block's looks as a scrolling grid of cards and lets the player pick, draw, edit or
 * delete them. loadCards builds the cards from the default texture and each saved drawing, copying
 * their pixels into arrays so drawing holds no images open. A card click records the pick through
 * BlockDrawings and tells the parent screen. The buttons open the draw screen or delete the picked
 * drawing on a second click, and the draw screen calls back onSaved or onDeleted to reload. The
 * layout fields are set in method_25426 and read by cardAt, the scroll handler and the render
 * method.
 */
package com.ralrazo.packeditor.gui;

import com.ralrazo.packeditor.BlockDrawings;
import com.ralrazo.packeditor.ItemTextures;
import com.ralrazo.packeditor.PackEditorClient;
import com.ralrazo.packeditor.Variant;
import com.ralrazo.packeditor.compat.ApeScreen;
import com.ralrazo.packeditor.compat.Gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1011;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_332;

/**
 * The drawings of one block type: a page of cards showing the default plus each
 * saved drawing, with New / Edit / Delete buttons.
 *
 * <p>Each card shows the block's <b>main</b> texture and, when the block has a
 * "top" face, that face as a small inset in the corner.
 */
public class BlockLooksScreen extends ApeScreen {

	/**
	 * cardAt and the render loop both step by CARD_W + GAP and CARD_H + GAP, so hit testing and
	 * drawing stay in step when these change.
	 */
	private static final int CARD_W = 64;
	private static final int CARD_H = 76;
	private static final int GAP = 6;

	/** One look as a card: the main texture and the optional top face, baked to pixel arrays. */
	private record Card(String name, int[] main, int mw, int mh, int[] top, int tw, int th) {}

	/**
	 * Bounds are half open: x = 18, w = 90 covers 18 up to but not including 108. enabled only
	 * gates the action, so a click on a disabled button is still swallowed.
	 */
	private record Btn(int x, int y, int w, int h, String label, Runnable action, boolean enabled) {
		boolean contains(double mx, double my) {
			return mx >= x && mx < x + w && my >= y && my < y + h;
		}
	}

	private final PackEditorScreen parent;
	private final ItemTextures.Entry block;
	/**
	 * Index 0 is always the default look with a null name, followed by the saved drawings in the
	 * order BlockDrawings.list gives.
	 */
	private final List<Card> cards = new ArrayList<>();
	private final List<Btn> buttons = new ArrayList<>();

	/** The picked drawing's name, or null for the default look. */
	private String picked;
	/**
	 * Set by the first Delete click so that the next Delete click actually deletes; any other
	 * button or a card click clears it.
	 */
	private boolean confirmDelete;

	/**
	 * scroll counts whole rows of cards, not pixels.
	 */
	private int gridX, gridY, cols, rows, scroll;
	/**
	 * While empty, the render method shows the hint line instead.
	 */
	private class_2561 status = class_2561.method_43473();

	public BlockLooksScreen(PackEditorScreen parent, ItemTextures.Entry block) {
		super(class_2561.method_43470("Blocks"));
		this.parent = parent;
		this.block = block;
		// Cards exist before layout runs, so method_25426 can clamp scroll against their count.
		loadCards();
	}

	private void loadCards() {
		cards.clear();
		// picked is reread from BlockDrawings on every reload, so it follows what was stored.
		picked = BlockDrawings.picked(block.id());
		// Key of the block's top face, or null if it has none.
		String topKey = topFace();
		try {
			class_1011 main = ItemTextures.loadVanilla(block);
			class_1011 top = null;
			for (ItemTextures.Face f : ItemTextures.faces(block))
				if (f.key().equals(topKey) && f.texture() != null) {
					byte[] b = Variant.readVanillaAsset("textures/" + f.texture());
					if (b != null) top = class_1011.method_49277(b);
				}
			cards.add(card(null, main, top));
		} catch (Exception e) {
			PackEditorClient.LOGGER.warn("Couldn't load {} for its page", block.id(), e);
			// Even when the default fails to load, an empty default card is kept so the default
			// look can still be picked.
			cards.add(new Card(null, new int[0], 0, 0, null, 0, 0));
		}
		for (String n : BlockDrawings.list(block.id())) {
			try {
				// A drawing's top face is loaded only when the block has one. A drawing that fails
				// to load is logged and left out, so it gets no card.
				cards.add(card(n,
						BlockDrawings.load(block.id(), n),
						topKey == null ? null : BlockDrawings.loadFace(block.id(), n, topKey)));
			} catch (Exception e) {
				PackEditorClient.LOGGER.warn("Couldn't load block drawing {}", n, e);
			}
		}
	}

	/**
	 * Returns the literal key "top" if any face has it, else null; the key is used for both
	 * vanilla and drawing faces.
	 */
	private String topFace() {
		for (ItemTextures.Face f : ItemTextures.faces(block))
			if (f.key().equals("top")) return "top";
		return null;
	}

	/**
	 * Only the top square of each image is copied, since height is clamped to width: a 16×64 strip
	 * keeps just its first 16×16 frame. Each image is closed once copied, so callers must not use
	 * it afterwards. A null main becomes an empty array of size 0×0, and a null top stays null so
	 * no inset is drawn.
	 */
	private static Card card(String name, class_1011 main, class_1011 top) {
		int[] m = null, t = null;
		int mw = 0, mh = 0, tw = 0, th = 0;
		if (main != null) {
			mw = main.method_4307();
			mh = Math.min(mw, main.method_4323());
			m = new int[mw * mh];
			for (int y = 0; y < mh; y++)
				for (int x = 0; x < mw; x++) m[y * mw + x] = Gui.px(main, x, y);
			main.close();
		}
		if (top != null) {
			tw = top.method_4307();
			th = Math.min(tw, top.method_4323());
			t = new int[tw * th];
			for (int y = 0; y < th; y++)
				for (int x = 0; x < tw; x++) t[y * tw + x] = Gui.px(top, x, y);
			top.close();
		}
		return new Card(name, m == null ? new int[0] : m, mw, mh, t, tw, th);
	}

	// ------------------------------------------------------------------ layout

	@Override
	protected void method_25426() {
		// Buttons are rebuilt on every layout so their labels and enabled states follow
		// confirmDelete and picked.
		buttons.clear();
		gridX = 18;
		gridY = 46;
		// The 36 is an 18-pixel margin on each side, and adding GAP drops the last card's trailing
		// gap: a width of 400 gives (400 - 36 + 6) / 70 = 5 columns.
		cols = Math.max(1, (field_22789 - 36 + GAP) / (CARD_W + GAP));
		// 46 is the top offset and 40 is kept for the button bar: a height of 300 gives (300 - 86)
		// / 82 = 2 rows.
		rows = Math.max(1, (field_22790 - 46 - 40) / (CARD_H + GAP));
		// Ceiling division gives the total rows. With 7 cards and 5 columns that is 2, so with 2
		// visible rows the limit is 0; max is applied last, so fewer rows than fit also gives 0.
		scroll = Math.max(0, Math.min(scroll, (cards.size() + cols - 1) / cols - rows));

		int by = field_22790 - 30, bw = 90, x = 18;
		buttons.add(new Btn(x, by, bw, 18, "✎ Draw new", this::drawNew, true));
		x += bw + 4;
		buttons.add(new Btn(x, by, bw, 18, "Edit", this::edit, picked != null));
		x += bw + 4;
		buttons.add(new Btn(x, by, bw + 20, 18, confirmDelete ? "Click to delete!" : "Delete", this::delete, picked != null));
		buttons.add(new Btn(field_22789 - 18 - bw, by, bw, 18, "✔ Done", this::method_25419, true));
	}

	/**
	 * If loading fails, start stays null and the draw screen still opens, given a null name.
	 */
	private void drawNew() {
		// Start the new drawing from the first frame of the default texture.
		class_1011 start = null;
		try {
			start = ItemTextures.loadVanilla(block);
			if (start != null) start = PreviewImages.firstFrame(start);
		} catch (Exception e) {
			PackEditorClient.LOGGER.warn("Couldn't load {} to draw on", block.id(), e);
		}
		field_22787.method_1507(DrawScreen.forBlock(this, parent, block, start, null));
	}

	private void edit() {
		if (picked == null) return;
		class_1011 start = null;
		try {
			start = BlockDrawings.load(block.id(), picked);
			// An animated drawing (frame time above 0) keeps all its frames; otherwise only the
			// first frame is edited.
			if (start != null && BlockDrawings.frameTime(block.id(), picked) <= 0)
				start = PreviewImages.firstFrame(start);
		} catch (Exception e) {
			PackEditorClient.LOGGER.warn("Couldn't load {} to edit", picked, e);
		}
		field_22787.method_1507(DrawScreen.forBlock(this, parent, block, start, picked));
	}

	private void delete() {
		if (picked == null) return;
		// The first click only arms the confirmation; the relabelled button appears when onClick
		// rebuilds the layout.
		if (!confirmDelete) { confirmDelete = true; return; }
		confirmDelete = false;
		try {
			BlockDrawings.delete(block.id(), picked);
			status = class_2561.method_43470("Deleted '" + picked + "'")
					.method_27692(class_124.field_1080);
		} catch (Exception e) {
			status = class_2561.method_43470("Couldn't delete: " + e.getMessage())
					.method_27692(class_124.field_1061);
		}
		// Reloading rereads picked from BlockDrawings, and the parent is told afterwards.
		loadCards();
		parent.onBlockChanged(block);
	}

	/** Called back by the draw screen after a drawing is saved. */
	void onSaved(String name) {
		// The pick is stored before reloading, so loadCards reads it back and the new card shows
		// as selected.
		BlockDrawings.pick(block.id(), name);
		loadCards();
		status = class_2561.method_43470("✔ Saved '" + name + "' — press Apply to equip")
				.method_10862(class_2583.field_24360.method_36139(0x6FE3A0));
		parent.onBlockChanged(block);
	}

	/** Called back by the draw screen after a drawing is deleted. */
	void onDeleted(String name) {
		loadCards();
		status = class_2561.method_43470("Deleted '" + name + "'")
				.method_27692(class_124.field_1080);
		parent.onBlockChanged(block);
	}

	/**
	 * Closing switches back to the parent screen.
	 */
	@Override
	public void method_25419() {
		field_22787.method_1507(parent);
	}

	/**
	 * Example: mx = 100, gridX = 18 gives 82 / 70 = column 1, and 82 % 70 = 12 is under 64, so
	 * inside the card. mx = 85 gives 67 % 70 = 67, which falls in the gap and returns -1. The row
	 * adds scroll before the index is computed.
	 */
	private int cardAt(double mx, double my) {
		if (mx < gridX || my < gridY) return -1;
		int c = (int) ((mx - gridX) / (CARD_W + GAP));
		int r = (int) ((my - gridY) / (CARD_H + GAP));
		if (c >= cols || r >= rows || (mx - gridX) % (CARD_W + GAP) >= CARD_W || (my - gridY) % (CARD_H + GAP) >= CARD_H)
			return -1;
		int i = (scroll + r) * cols + c;
		return i < cards.size() ? i : -1;
	}

	@Override
	protected boolean onClick(ApeScreen.Ptr click, boolean doubled) {
		double mx = click.x(), my = click.y();
		if (click.button() == 0) {
			for (Btn b : buttons)
				if (b.contains(mx, my)) {
					if (b.enabled()) {
						// Clearing before the action keeps a pending delete confirmation from
						// surviving a click on another button.
						if (!b.label().startsWith("Click to delete") && !b.label().equals("Delete"))
							confirmDelete = false;
						b.action().run();
						// Rebuild the buttons so their labels and states follow the change.
						if (field_22787.field_1755 == this) method_41843();
					}
					return true;
				}
			int i = cardAt(mx, my);
			if (i >= 0) {
				String n = cards.get(i).name();
				BlockDrawings.pick(block.id(), n);
				picked = n;
				confirmDelete = false;
				parent.onBlockChanged(block);
				status = class_2561.method_43470(n == null ? "Default picked — press Apply"
						: "'" + n + "' picked — press Apply").method_27692(class_124.field_1080);
				// A double-click on a saved drawing opens it for editing; the default card can't
				// be edited, so it just rebuilds.
				if (doubled && n != null) edit(); else method_41843();
				return true;
			}
		}
		return super.onClick(click, doubled);
	}

	@Override
	public boolean method_25401(double mx, double my, double horizontal, double vertical) {
		int total = (cards.size() + cols - 1) / cols;
		// Each wheel event moves one row by the sign of vertical, whatever its size, and stays
		// within 0 and total - rows.
		scroll = Math.max(0, Math.min(scroll - (int) Math.signum(vertical), total - rows));
		return true;
	}

	// ------------------------------------------------------------------ draw

	@Override
	public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
		super.method_25394(ctx, mouseX, mouseY, delta);
		// Seconds since start drive the cycling accent colours of the title, the selected outline
		// and the Done button.
		double time = class_156.method_658() / 1000.0;
		PackEditorScreen.round(ctx, 6, 6, field_22789 - 12, field_22790 - 12, 0x70101018);
		PackEditorScreen.outline(ctx, 6, 6, field_22789 - 12, field_22790 - 12, 0x40FFFFFF);

		ctx.method_51427(new class_1799(block.item()), 16, 14);
		class_2561 title = class_2561.method_43470("Blocks › ")
				.method_10862(class_2583.field_24360.method_10982(true)
						.method_36139(PackEditorScreen.accent(time * 0.15) & 0xFFFFFF))
				.method_10852(class_2561.method_43470(
						new class_1799(block.item()).method_7964().getString()).method_10862(
						class_2583.field_24360.method_36139(0xFFFFFF)));
		ctx.method_51439(field_22793, title, 38, 14, 0xFFFFFFFF, true);
		class_2561 sub = status.getString().isEmpty()
				? class_2561.method_43470("Pick a look, then press Apply · double-click a drawing to edit it")
						.method_27692(class_124.field_1063) : status;
		ctx.method_51430(field_22793, class_2477.method_10517().method_30934(
				field_22793.method_1714(sub, field_22789 - 60)), 38, 26, 0xFFFFFFFF, false);

		int hovered = cardAt(mouseX, mouseY);
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++) {
				// break only leaves the inner loop, but every later row has higher indices, so
				// those rows break at once too.
				int i = (scroll + r) * cols + c;
				if (i >= cards.size()) break;
				Card card = cards.get(i);
				int x = gridX + c * (CARD_W + GAP), y = gridY + r * (CARD_H + GAP);
				// The default card counts as selected when picked is null.
				boolean sel = card.name() == null ? picked == null : card.name().equals(picked);
				PackEditorScreen.round(ctx, x, y, CARD_W, CARD_H, sel ? 0xFF3A2C55 : i == hovered ? 0xFF221B2F : 0xFF17131F);
				PackEditorScreen.outline(ctx, x, y, CARD_W, CARD_H, sel
						? PackEditorScreen.accent(time * 0.2) : i == hovered ? 0xFFFFFFFF : 0xFF2C2539);
				drawPixels(ctx, card.main(), card.mw(), card.mh(), x + 8, y + 6, 48);
				if (card.top() != null) {
					// The top face as a small framed inset in the card's corner.
					PackEditorScreen.outline(ctx, x + CARD_W - 23, y + 3, 20, 20, 0xFFFFFFFF);
					drawPixels(ctx, card.top(), card.tw(), card.th(), x + CARD_W - 22, y + 4, 18);
				}
				String label = card.name() == null ? "Default" : card.name();
				ctx.method_25300(field_22793, field_22793.method_27523(label, CARD_W - 6),
						x + CARD_W / 2, y + 58, sel ? 0xFFFFFFFF : 0xFFC9C1DC);
				if (sel)
					ctx.method_51433(field_22793, "✔", x + 4, y + 3, 0xFF6FE3A0, true);
			}

		for (Btn b : buttons) {
			boolean hov = b.enabled() && b.contains(mouseX, mouseY);
			// Styling goes by label: the check mark marks Done for a gradient fill, and "Click to
			// delete" draws in red. Relabelling the buttons therefore changes both styling and the
			// confirm logic in onClick.
			boolean main = b.label().startsWith("✔");
			if (main) ctx.method_25296(b.x(), b.y(), b.x() + b.w(), b.y() + b.h(),
					PackEditorScreen.accent(time * 0.15), PackEditorScreen.accent(time * 0.15 + 0.33));
			else PackEditorScreen.round(ctx, b.x(), b.y(), b.w(), b.h(), hov ? 0xFF221B2F : 0xFF17131F);
			PackEditorScreen.outline(ctx, b.x(), b.y(), b.w(), b.h(), hov ? 0xFFFFFFFF : 0xFF2C2539);
			ctx.method_25300(field_22793, b.label(), b.x() + b.w() / 2, b.y() + (b.h() - 8) / 2,
					!b.enabled() ? 0xFF5A5468 : b.label().startsWith("Click to delete") ? 0xFFFF6B6B : 0xFFFFFFFF);
		}
	}

	/** Draws a w×h pixel array scaled into a size×size square, skipping transparent pixels. */
	private static void drawPixels(class_332 ctx, int[] px, int w, int h,
			int x0, int y0, int size) {
		// Integer scaling makes the rectangles tile with no gaps: 16 pixels into 48 are 3 wide
		// each, and into 18 each spans sx*18/16 to (sx+1)*18/16, so they are 1 or 2 wide.
		if (w == 0 || h == 0) return;
		for (int sy = 0; sy < h; sy++)
			for (int sx = 0; sx < w; sx++) {
				int c = px[sy * w + sx];
				// Pixels whose top byte is zero are skipped, leaving the card background visible.
				if ((c >>> 24) == 0) continue;
				ctx.method_25294(x0 + sx * size / w, y0 + sy * size / h,
						x0 + (sx + 1) * size / w, y0 + (sy + 1) * size / h, c);
			}
	}

	@Override
	public boolean method_25421() {
		return false;
	}
}
