/*
 * Client entry point that wires the mod into the game at start-up: it loads saved settings,
 * registers two key bindings, a resource reload listener and an entity renderer, and hooks
 * lifecycle, screen, connection and tick events. A shared config is pulled before anything else
 * loads and pushed back when the client stops, and once the client has started the pack is rebuilt
 * if that pull took a config or the pack is missing while a config file exists. Per-tick work and
 * both keys are handled in one end-of-tick callback, which also counts down the delay before
 * announcements are checked after joining a world.
 */
package com.ralrazo.packeditor;

import com.ralrazo.packeditor.compat.Gui;
import com.ralrazo.packeditor.gui.PackEditorScreen;

import java.nio.file.Files;
import java.util.Collection;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.ResourceReloadListenerKeys;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1299;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_339;
import net.minecraft.class_407;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_7919;
import net.minecraft.class_8987;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackEditorClient implements ClientModInitializer {
	public static final String MOD_ID = "awerialspackeditor";
	public static final Logger LOGGER = LoggerFactory.getLogger("Pack Editor");

	/** Opens the editor; bound once in {@link #onInitializeClient()}. */
	private static class_304 openKey;

	/**
	 * Null until onInitializeClient has registered the binding.
	 */
	public static class_304 openKey() { return openKey; }

	public static class_304 resetPopsKey() { return resetPopsKey; }
	/** Reset the PvP totem-pop tallies back to zero. */
	private static class_304 resetPopsKey;

	/** Ticks left after joining a world before the announcements are checked. */
	private static int announceIn;

	/**
	 * Also marks an existing update button: addUpdateButton skips a screen when any button's label
	 * starts with it.
	 */
	private static final String UPDATE_PREFIX = "✦ Pack Editor ";

	/** The title-screen button for a newer version: a download link, or a restart note once it is downloaded. */
	private static void addUpdateButton(class_437 screen) {
		// Null means no newer version is announced, so no button is added.
		String v = Announcements.newerVersion();
		if (v == null) return;
		List<class_339> buttons = Screens.getButtons(screen);
		// The screen-init hook and the announcements callback can both reach the same title
		// screen; this check keeps it to one button.
		if (buttons.stream().anyMatch(b -> b.method_25369().getString().startsWith(UPDATE_PREFIX))) return;
		// The restart note shows only when AutoUpdate.ready() equals the announced version.
		boolean ready = v.equals(AutoUpdate.ready());
		class_2561 label = class_2561.method_43470(UPDATE_PREFIX + v + (ready ? " ready — restart to use it"
				: " is out — Download")).method_27692(class_124.field_1076);
		class_310 client = class_310.method_1551();
		// the button tucks into the top-left corner, sized to fit its label
		int w = Math.min(screen.field_22789 - 8, client.field_1772.method_27525(label) + 16);
		class_4185 button = class_4185
				.method_46430(label, b -> class_407.method_49623(screen, "https://packeditor.example/#download"))
				.method_46434(4, 4, w, 20)
				.method_46436(class_7919.method_47407(class_2561.method_43470(
						Announcements.latestTitle() + "\nOpens the download on the website"))).method_46431();
		buttons.add(button);
	}

	@Override
	public void onInitializeClient() {
		// take a shared config if there is one
		boolean tookShared = ConfigSync.pull();
		// push the config back on shutdown
		ClientLifecycleEvents.CLIENT_STOPPING.register(c -> ConfigSync.push());
		// Deferred until the client has started; tookShared is the result of the pull made above.
		ClientLifecycleEvents.CLIENT_STARTED.register(c -> {
			// A pack folder without an assets directory counts as missing.
			boolean noPack = !Files.isDirectory(c.method_1479().resolve("AwerialsPackEditor").resolve("assets"));
			// rebuild the pack after taking a shared config, or when it is missing but a config exists
			if (tookShared || (noPack && Files.isRegularFile(
					FabricLoader.getInstance().getConfigDir().resolve("awerialspackeditor.json")))) {
				PackBuilder.applyAsync(PackEditorConfig.all(), VariantRegistry.get(), PackEditorConfig.toggles(),
						PackEditorConfig.shieldColor(), PackEditorConfig.disabledShieldColor(),
						PackEditorConfig.cobwebOpacity());
			}
		});
		PackEditorConfig.load();
		// runs on every resource reload, after the textures
		ResourceManagerHelper.get(class_3264.field_14188)
				.registerReloadListener(new SimpleSynchronousResourceReloadListener() {
					@Override public class_2960 getFabricId() {
						return class_2960.method_60655(MOD_ID, "worn_animations");
					}
					@Override public Collection<class_2960> getFabricDependencies() {
						return List.of(ResourceReloadListenerKeys.TEXTURES);
					}
					@Override public void method_14491(class_3300 manager) {
						WornAnimations.rebuild(manager);
						CrosshairHighlight.invalidate();
					}
				});
		Stats.load();
		ItemTextures.moveToOwnTabs();

		openKey = KeyBindingHelper.registerKeyBinding(Gui.keyBinding("key.awerialspackeditor.open", GLFW.GLFW_KEY_O));
		Effects.load();
		PvpPreferences.load();
		TitleSongs.load();
		// Key code -1 is GLFW's unknown key, so this binding starts with no key assigned.
		resetPopsKey = KeyBindingHelper.registerKeyBinding(Gui.keyBinding("key.awerialspackeditor.reset_pops", -1));

		EntityRendererRegistry.register(class_1299.field_47243,
				// the drawn-texture setting picks the renderer each time renderers are created
				ctx -> ItemTextures.isDrawn("wind_charge") ? new DrawnWindChargeRenderer(ctx)
						: new class_8987(ctx));

		CrosshairPresets.refresh();
		Cosmetics.refresh();

		// the title screen gets the update button and the song wheel
		ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
			// Every screen's init passes here; only the title screen gets the button and the song
			// wheel.
			if (!(screen instanceof class_442)) return;
			addUpdateButton(screen);
			TitleSongs.addWheel(screen);
		});

		// once the announcements arrive, check for an update and show the button if the title screen is open
		Announcements.fetch(class_310.method_1551(), () -> {
			AutoUpdate.check();
			class_437 s = class_310.method_1551().field_1755;
			if (s instanceof class_442) addUpdateButton(s);
		});

		// start getting the legacy glint early when it is turned on
		if (Boolean.TRUE.equals(PackEditorConfig.toggles().getOrDefault(Toggle.LEGACY_GLINT, false))) {
			LegacyGlint.prepare();
		}

		ClientPlayConnectionEvents.JOIN.register(
				(handler, sender, c2) -> {
					VariantRegistry.warmUp();
					CombatTracker.clear();
					ShieldDisabled.clear();
					// check the announcements 60 ticks after joining
					announceIn = 60;
				});
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// Counts down only while field_1724 is non-null, and fires once, on the tick the count
			// reaches zero, so the 60 set on joining fires on the 60th such tick.
			if (announceIn > 0 && client.field_1724 != null && --announceIn == 0) {
				Announcements.check(client);
			}
			Stats.tick(client);
			WornAnimations.tick();
			Cosmetics.tick(client);
			Badges.tick(client);
			CombatTracker.tick(client);
			DamageTint.refresh();
			while (resetPopsKey.method_1436()) {
				CombatTracker.resetPops();
				if (client.field_1724 != null) client.field_1705.method_1758(class_2561.method_43470("Totem pop counts reset"), false);
			}
			while (openKey.method_1436()) {
				// The editor opens with a null parent, and only when field_1755 is null.
				if (client.field_1755 == null) client.method_1507(new PackEditorScreen(null));
			}
		});
	}
}
