package com.ralrazo.packeditor;

import com.ralrazo.packeditor.compat.Gui;
import com.ralrazo.packeditor.compat.Paths;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import net.minecraft.class_1011;
import net.minecraft.class_310;

/** Writes the generated pack to disk and then enables and reloads it. */
public final class PackBuilder
{
  public static final String FOLDER = "AwerialsPackEditor";
  /** Vanilla's shield colour, and the default for pack shields, so they stay as-is. */
  public static final int VANILLA_SHIELD_COLOR = 0x85693E;
  private static final String PACK_ID = "file/" + FOLDER;
  /** Where the shield textures tinted with the disabled-shield colour are written. */
  public static final String DISABLED_SHIELD = "entity/shield/ralrazo_disabled.png";
  public static final String DISABLED_SHIELD_NOPATTERN = "entity/shield/ralrazo_disabled_nopattern.png";

  private PackBuilder() {}

  /**
   * Builds the pack and reloads it if needed, returning how many files were written. Synchronous -
   * for callers that need the result inline; the menu uses {@link #applyAsync}.
   */
  public static int apply(Map<Category, String> selections, Map<Category, List<Variant>> variants,
    Map<Toggle, Boolean> toggles, int shieldColor, int disabledShieldColor, int cobwebOpacity)
    throws IOException
  {
    // This builds and reloads on the calling thread. reloadIfChanged expects the render thread, so
    // call this only from there.
    var b = build(selections, variants, toggles, shieldColor, disabledShieldColor, cobwebOpacity);
    reloadIfChanged(b);
    return b.written();
  }

  /**
   * What a build produced: how many files it wrote, and whether the pack's content differs from
   * what is currently loaded. {@code changed} decides whether a reload is needed.
   */
  public record Built(int written, boolean changed) {}

  /**
   * One daemon thread: builds queue up instead of overlapping, and the thread does not keep the
   * JVM alive on exit.
   */
  private static final ExecutorService BUILDER = Executors.newSingleThreadExecutor(r -> {
    var th = new Thread(r, "Ralrazo's Pack Editor builder");
    th.setDaemon(true);
    return th;
  });

  /**
   * The fingerprint of the pack as last loaded, so a reload can be skipped when nothing changed.
   * Starts unknown: the pack may already be on disk from a previous session.
   */
  private static long loadedFingerprint = 0;

  /**
   * Builds the pack on a background thread, then enables and reloads it back on the render thread.
   * Returns the number of files written. The selections and toggles are copied so later edits do
   * not reach the running build.
   */
  public static java.util.concurrent.CompletableFuture<Integer> applyAsync(
    Map<Category, String> selections, Map<Category, List<Variant>> variants,
    Map<Toggle, Boolean> toggles, int shieldColor, int disabledShieldColor, int cobwebOpacity)
  {
    var sel = new java.util.EnumMap<Category, String>(Category.class);
    sel.putAll(selections);
    var tg = new java.util.EnumMap<Toggle, Boolean>(Toggle.class);
    tg.putAll(toggles);
    // The client serves as the executor for the second stage; only the build itself runs on
    // BUILDER.
    var client = class_310.method_1551();
    return java.util.concurrent.CompletableFuture
             .supplyAsync(() -> {
               try {
                 return build(sel, variants, tg, shieldColor, disabledShieldColor, cobwebOpacity);
               } catch (IOException e) {
                 // A supplier cannot throw checked exceptions; wrapping the IOException makes the
                 // future complete exceptionally with it as the cause.
                 throw new java.util.concurrent.CompletionException(e);
               }
             }, BUILDER)
             .thenApplyAsync(b -> {
               reloadIfChanged(b);
               return b.written();
             }, client);
  }

  /**
   * Reloads only when the build changed the pack or our pack is not the active top. Runs on the
   * render thread.
   */
  private static void reloadIfChanged(Built b)
  {
    var client = class_310.method_1551();
    // The last entry of that list is treated as the top of the pack order.
    boolean onTop = !client.field_1690.field_1887.isEmpty()
                    && client.field_1690.field_1887.get(client.field_1690.field_1887.size() - 1).equals(PACK_ID);
    if (!b.changed() && onTop) {
      PackEditorClient.LOGGER.info("Pack unchanged, no reload needed");
      return;
    }
    enableAndReload(client);
  }

  /**
   * A fingerprint of every file under the assets we write - CRC32 of each path and its bytes, so
   * any change to any file changes it. 0 when there is no pack yet, -1 when it could not be read.
   */
  private static long fingerprint(Path dir)
  {
    if (!java.nio.file.Files.isDirectory(dir))
      return 0;
    var crc = new java.util.zip.CRC32();
    try (var walk = java.nio.file.Files.walk(dir)) {
      // Sorted so the value does not depend on the order in which the file system lists entries.
      for (var p : walk.filter(java.nio.file.Files::isRegularFile).sorted().toList()) {
        // The relative path goes in too, so renaming or moving a file changes the value even when
        // the bytes are identical.
        crc.update(dir.relativize(p).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        crc.update(java.nio.file.Files.readAllBytes(p));
      }
    } catch (IOException e) {
      return -1;
    }
    return crc.getValue();
  }

  /**
   * loadedFingerprint is read and written only here, so the class lock guards it and overlapping builds
   * cannot interleave.
   */
  private static synchronized Built build(Map<Category, String> selections,
    Map<Category, List<Variant>> variants, Map<Toggle, Boolean> toggles, int shieldColor,
    int disabledShieldColor, int cobwebOpacity) throws IOException
  {
    var client = class_310.method_1551();
    var root = client.method_1479().resolve(FOLDER);

    // First build this session: fingerprint what is already on disk before wiping it.
    if (loadedFingerprint == 0)
      loadedFingerprint = fingerprint(root.resolve("assets"));
    BlockDrawings.ensureMigrated();
    // This must follow the fingerprint above, which reads the previous build's files. Only assets
    // is wiped; pack.mcmeta and pack.png are rewritten below.
    deleteRecursively(root.resolve("assets")); // wipe generated + imported assets
    Files.createDirectories(root);
    writeMcmeta(root);
    writeIcon(root);
    var textures = root.resolve("assets/minecraft/textures");
    // Imported assets go first, so any later pass that writes the same path replaces them.
    int written = ImportedAssets.write(root);

    // Region-based edits (armour) are collected per texture and composited onto the vanilla image
    // at the end.
    Map<String, List<RegionJob>> regionJobs = new LinkedHashMap<>();

    /*
     Legacy glint needs the legacy textures; if they are not available yet, wait briefly for them.
    */
    boolean legacy = toggles.getOrDefault(Toggle.LEGACY_GLINT, false) &&
                     (Variant.legacyGlintAvailable() || LegacyGlint.await(8000) != null);
    // Set before any variant below is loaded. The await is only reached when the toggle is on and
    // the textures are not yet available.
    Variant.legacyGlint = legacy;

    for (var category : Category.values()) {
      var id = selections.getOrDefault(category, "vanilla");
      var v = VariantRegistry.find(variants.get(category), id);
      // With legacy glint on, a vanilla or missing glint variant is still written rather than
      // skipped.
      boolean legacyVanilla = legacy && category == Category.GLINT && (v == null || v.isVanilla());
      if (legacyVanilla)
        v = new Variant.Vanilla();
      // Otherwise, vanilla and unknown ids write nothing for the category.
      if (v == null || (v.isVanilla() && !legacyVanilla))
        continue;
      for (var t : category.targets) {
        // Region edits wait until their image is fully assembled.
        if (t.region() != null) {
          // Keyed by texture path in insertion order. Jobs for one path are composited in the
          // order they were added, with later ones drawn over earlier ones.
          regionJobs.computeIfAbsent(t.path(), k -> new ArrayList<>()).add(new RegionJob(v, t));
          continue;
        }
        boolean still = (category == Category.ENDER_PEARL &&
                         toggles.getOrDefault(Toggle.STILL_PEARLS, false)) ||
                        (category == Category.FIRE && toggles.getOrDefault(Toggle.STILL_FIRE, false));
        // img may be null; try-with-resources skips closing a null resource.
        try (var img = still ? firstFrame(v.loadImage(t)) : v.loadImage(t)) {
          if (img == null) // nothing to write
            continue;
          var dest = textures.resolve(t.path());
          Files.createDirectories(dest.getParent());
          img.method_4314(dest);
          // Animation metadata goes with the texture.
          byte[] meta = still ? null : v.loadMeta(t);
          if (meta != null)
            Files.write(dest.resolveSibling(dest.getFileName() + ".mcmeta"), meta);
          written++;
        } catch (IOException e) {
          PackEditorClient.LOGGER.warn("Failed to write {} for {}: {}", t.path(), v.name, e.toString());
        }
      }
      for (var model : category.models) {
        try {
          var bytes = withParticle(v.loadModel(model));
          if (bytes == null)
            continue;
          var dest = root.resolve("assets/minecraft").resolve(model);
          Files.createDirectories(dest.getParent());
          Files.write(dest, bytes);
          written++;
        } catch (IOException e) {
          PackEditorClient.LOGGER.warn("Failed to write {} for {}: {}", model, v.name, e.toString());
        }
      }
    }

    /*
     The shield tint is the picked colour, or vanilla's colour for pack shields.
    */
    Variant shield = VariantRegistry.find(variants.get(Category.SHIELD),
      selections.getOrDefault(Category.SHIELD, "vanilla"));
    boolean packShield = shield instanceof Variant.PackVariant;
    // A negative shieldColor means no colour was picked; then only pack shields are tinted, to
    // vanilla's colour.
    int tint = shieldColor >= 0 ? shieldColor : (packShield ? VANILLA_SHIELD_COLOR : -1);
    Variant shieldLook = shield != null ? shield : new Variant.Vanilla();
    if (tint >= 0)
      written += writeTintedShield(textures, shieldLook, tint, null);
    // The disabled shield gets its own tinted copies.
    if (disabledShieldColor >= 0)
      written += writeTintedShield(textures, shieldLook, disabledShieldColor,
        new String[] {DISABLED_SHIELD_NOPATTERN, DISABLED_SHIELD});

    // Low and still fire both rewrite the fire textures, so they share one pass.
    boolean stillFire = toggles.getOrDefault(Toggle.STILL_FIRE, false);
    if (toggles.getOrDefault(Toggle.LOW_FIRE, false) || stillFire) {
      // This runs after the category loop, so it replaces the fire textures that loop wrote. A
      // missing variant falls back to vanilla, so vanilla fire is lowered too.
      var fire = VariantRegistry.find(variants.get(Category.FIRE), selections.getOrDefault(Category.FIRE, "vanilla"));
      written += writeLowFire(textures, fire != null ? fire : new Variant.Vanilla(),
        toggles.getOrDefault(Toggle.LOW_FIRE, false), stillFire);
    }

    // Dust is recoloured to match the block.
    var glowstone = VariantRegistry.find(variants.get(Category.GLOWSTONE),
      selections.getOrDefault(Category.GLOWSTONE, "vanilla"));
    // A vanilla or unknown glowstone leaves the dust untouched.
    if (glowstone != null && !glowstone.isVanilla())
      written += writeGlowstoneDust(textures, glowstone);

    // Obsidian's top and bottom come from the drawing's extra parts.
    try {
      written += writeDrawnBlockFaces(root, textures, Category.OBSIDIAN, "obsidian",
        VariantRegistry.find(variants.get(Category.OBSIDIAN), selections.getOrDefault(Category.OBSIDIAN, "vanilla")));
    } catch (IOException e) {
      PackEditorClient.LOGGER.warn("Couldn't write the obsidian top/bottom: {}", e.toString());
    }

    // Cobweb opacity is baked into the texture's alpha.
    if (cobwebOpacity < 100) {
      // This pass only runs below 100 percent; at 100, only the category loop writes the cobweb.
      var web = VariantRegistry.find(variants.get(Category.COBWEB), selections.getOrDefault(Category.COBWEB, "vanilla"));
      written += writeCobwebOpacity(textures, web != null ? web : new Variant.Vanilla(), cobwebOpacity);
    }

    var sky = VariantRegistry.find(variants.get(Category.SKY), selections.getOrDefault(Category.SKY, "vanilla"));
    var gui = VariantRegistry.find(variants.get(Category.GUI), selections.getOrDefault(Category.GUI, "vanilla"));
    // GUI theme variants recolour the GUI textures.
    if (gui instanceof Variant.StyleVariant gs)
      written += GuiThemes.write(textures, gs.style.op());
    if (gui instanceof Variant.RecolourVariant gr)
      written += GuiThemes.write(textures, argb -> Variant.RecolourVariant.recolour(argb, gr.color));
    if (gui instanceof Variant.GuiGradientVariant gg)
      written += GuiThemes.writeGradient(textures, gg.a, gg.b, gg.dir);
    // A drawn GUI also writes its extra parts.
    if (gui instanceof Variant.DrawnVariant drawn)
      written += DrawnParts.writeExtras(textures, Category.GUI, drawn.drawingName);

    // Imported sky images go in before the sky tint pass.
    written += SkyImports.write(root);
    var skyOp = SkyTint.opFor(sky);
    if (skyOp != null)
      written += SkyTint.write(root, skyOp);

    // Patched entity shader for the damage tint.
    try {
      byte[] vsh = Variant.readVanillaAsset("shaders/core/entity.vsh");
      String patched = DamageTint.patchShader(vsh == null ? null : new String(vsh, StandardCharsets.UTF_8));
      if (patched != null) {
        var dest = root.resolve("assets/minecraft/shaders/core/entity.vsh");
        Files.createDirectories(dest.getParent());
        Files.writeString(dest, patched);
        written++;
      }
    } catch (IOException e) {
      PackEditorClient.LOGGER.warn("Couldn't write the gradient shader: {}", e.toString());
    }

    var itemModels = root.resolve("assets/minecraft/models/item");
    writeGappleModels(itemModels,
      toggles.getOrDefault(Toggle.SMALLER_GAPS, false));
    // The item model governs size whichever texture file holds it.
    if (toggles.getOrDefault(Toggle.SMALLER_PEARLS, false))
      written += writeSmallPearl(itemModels);
    // Small and side positions go into both shield models; pack shields also get a flat GUI icon.
    writeShieldModels(itemModels,
      toggles.getOrDefault(Toggle.SMALL_SHIELD, false),
      toggles.getOrDefault(Toggle.SIDE_SHIELD, false), packShield);
    written += 4; // the two apple models and the two shield models

    /*
     Drawn item textures, keyed by item id.
    */
    for (var id : ItemTextures.drawn()) {
      var item = ItemTextures.get(id);
      if (item == null)
        continue;
      try {
        written += writeDrawnTextures(root, textures, item, ItemTextures.file(id),
          ItemTextures.frameTime(id), k -> ItemTextures.faceFile(id, k));
      } catch (IOException e) {
        PackEditorClient.LOGGER.warn("Failed to write drawn item {}: {}", id, e.toString());
      }

      // Drawn armour also goes onto the worn armour texture.
      var worn = WornArmour.wornTarget(id);
      if (worn != null) {
        // These jobs are added after the category loop, so worn drawings land over category region
        // edits on the same texture.
        regionJobs.computeIfAbsent(worn.path(), k -> new ArrayList<>())
          .add(new RegionJob(ItemTextures.wornVariant(id, worn), worn));
      }
    }

    /*
     Picked block drawings are written the same way as items.
    */
    for (var b : BlockDrawings.allPicked().entrySet()) {
      var block = ItemTextures.anyItem(b.getKey());
      if (block == null)
        continue;
      var id = b.getKey();
      var name = b.getValue();
      try {
        // The drawing file is dir(id)/name.png, where name is the picked drawing.
        written += writeDrawnTextures(root, textures, block, BlockDrawings.dir(id).resolve(name + ".png"),
          BlockDrawings.frameTime(id, name), k -> BlockDrawings.faceFile(id, name, k));
      } catch (IOException e) {
        PackEditorClient.LOGGER.warn("Failed to write drawn block {}: {}", id, e.toString());
      }
    }

    // Regions are composited last, so they overwrite whatever the passes above wrote to the same file.
    for (var e : regionJobs.entrySet()) {
      try {
        if (writeComposite(textures.resolve(e.getKey()), e.getKey(), e.getValue()))
          written++;
      } catch (IOException ex) {
        PackEditorClient.LOGGER.warn("Failed to build {}: {}", e.getKey(), ex.toString());
      }
    }

    // Finish the weapon drawings, and animate them unless animations are turned off.
    written += WeaponTextures.finishDrawings(root);
    if (!toggles.getOrDefault(Toggle.NO_ANIMATIONS, false))
      written += WeaponTextures.animate(textures);

    // Let the compat layer move textures where this game version expects them.
    Paths.relocate(textures);

    ConfigSync.push();

    // Taken after every write, including the relocation, so it reflects the final contents.
    long now = fingerprint(root.resolve("assets"));
    // -1 means the tree could not be read, so it always counts as changed.
    boolean changed = now != loadedFingerprint || now == -1;
    loadedFingerprint = now;
    return new Built(written, changed);
  }

  /**
   * Writes one item's drawn textures - the held texture, plus any custom faces. Returns the number
   * of files written. Used for both items and blocks. {@code faceFile} maps a face to the file
   * drawn for it.
   */
  private static int writeDrawnTextures(Path root, Path textures, ItemTextures.Entry item, Path main,
    int frameTime, Function<String, Path> faceFile) throws IOException
  {
    int written = 0;
    // The drawing replaces whatever an earlier pass wrote to the item's texture path.
    var dest = textures.resolve(item.texture());
    if (Files.isRegularFile(main)) {
      Files.createDirectories(dest.getParent());
      Files.copy(main, dest, StandardCopyOption.REPLACE_EXISTING);
      var meta = dest.resolveSibling(dest.getFileName() + ".mcmeta");
      var importedMeta = main.resolveSibling(main.getFileName() + ".mcmeta");
      // Timing comes from an imported .mcmeta first, then from frameTime when it is positive.
      if (Files.isRegularFile(importedMeta))
        Files.copy(importedMeta, meta, StandardCopyOption.REPLACE_EXISTING);
      else if (frameTime > 0)
        Files.write(meta, Drawings.animationMeta(frameTime));
      else
        Files.deleteIfExists(meta); // a redraw over an earlier strip must not inherit its timing
      written++;
    }

    // Extra faces get their own sprites. Faces that already have a texture keep it; new sprites
    // are collected for a block model that points the faces at them.
    var newFaces = new LinkedHashMap<String, String>();
    for (var f : ItemTextures.faces(item)) {
      // The main face is handled above, and faces without a drawn file are skipped.
      if (!f.key().equals("main") && Files.isRegularFile(faceFile.apply(f.key()))) {
        String tex = f.texture() != null ? f.texture()
          : ItemTextures.newFaceTexture(item.id(), f.key());
        var fd = textures.resolve(tex);
        Files.createDirectories(fd.getParent());
        Files.copy(faceFile.apply(f.key()), fd, StandardCopyOption.REPLACE_EXISTING);
        var importedFaceMeta = faceFile.apply(f.key()).resolveSibling(faceFile.apply(f.key()).getFileName() + ".mcmeta");
        if (Files.isRegularFile(importedFaceMeta))
          Files.copy(importedFaceMeta, fd.resolveSibling(fd.getFileName() + ".mcmeta"), StandardCopyOption.REPLACE_EXISTING);
        else // a redraw over an animated face must not inherit its timing
          Files.deleteIfExists(fd.resolveSibling(fd.getFileName() + ".mcmeta"));
        // Only newly made sprites need a model entry.
        if (f.texture() == null)
          newFaces.put(f.key(), "minecraft:" + tex.substring(0, tex.length() - 4));
        written++;
      }
    }
    if (!newFaces.isEmpty())
      written += writeTopBottomModel(root, item.id(), newFaces);
    return written;
  }

  /**
   * Writes a cube_bottom_top block model using the given top and bottom faces; missing ones fall
   * back to the block's own texture.
   */
  private static int writeTopBottomModel(Path root, String id, Map<String, String> faces)
    throws IOException
  {
    // The side always uses the block's own texture, as does any face that is not given.
    String side = "minecraft:block/" + id;
    String json = """
      {
        "parent": "minecraft:block/cube_bottom_top",
        "textures": {
          "top": "%s",
          "bottom": "%s",
          "side": "%s"
        }
      }
      """.formatted(faces.getOrDefault("top", side), faces.getOrDefault("bottom", side), side);
    var model = root.resolve("assets/minecraft/models/block/" + id + ".json");
    Files.createDirectories(model.getParent());
    Files.writeString(model, json);
    return 1;
  }

  /** The top and bottom faces of a drawn block, if it has them. */
  private static int writeDrawnBlockFaces(Path root, Path textures, Category c, String id, Variant v)
    throws IOException
  {
    // Only a drawn variant has extra parts; any other variant writes nothing.
    if (!(v instanceof Variant.DrawnVariant d))
      return 0;
    var faces = new LinkedHashMap<String, String>();
    int written = 0;
    for (String key : new String[] {"top", "bottom"}) {
      try (var img = Drawings.loadPart(c, d.drawingName, key)) {
        if (img == null)
          continue;
        // Parts always get a new face texture, so the block model is rewritten whenever a part
        // exists.
        String tex = ItemTextures.newFaceTexture(id, key);
        var dest = textures.resolve(tex);
        Files.createDirectories(dest.getParent());
        img.method_4314(dest);
        faces.put(key, "minecraft:" + tex.substring(0, tex.length() - 4));
        written++;
      }
    }
    if (!faces.isEmpty())
      written += writeTopBottomModel(root, id, faces);
    return written;
  }

  private static void writeGappleModels(Path dir, boolean small)
    throws IOException
  {
    /*
     Smaller apples are a first-person display override.
    */
    String display = !small ? ""
      : ",\n  \"display\": {\n"
        + "    \"firstperson_righthand\": { \"rotation\": [0, -90, 25], \"translation\": [1.13, 2, 1.13], \"scale\": [0.4, 0.4, 0.4] },\n"
        + "    \"firstperson_lefthand\": { \"rotation\": [0, 90, -25], \"translation\": [1.13, 2, 1.13], \"scale\": [0.4, 0.4, 0.4] }\n"
        + "  }";
    // Both apples get this same JSON, so the enchanted apple's model also uses the golden apple
    // texture. With small off, there is no display block.
    String json = "{\n  \"parent\": \"minecraft:item/generated\",\n  \"textures\": { \"layer0\": \"minecraft:item/golden_apple\" }" +
                  display + "\n}\n";
    Files.createDirectories(dir);
    // Both files are written on every build, small or not.
    Files.writeString(dir.resolve("golden_apple.json"), json);
    Files.writeString(dir.resolve("enchanted_golden_apple.json"), json);
  }

  private static int writeSmallPearl(Path dir)
    throws IOException
  {
    // A first-person-only display override: the apple's view, on its own item.
    String json = "{\n  \"parent\": \"minecraft:item/generated\",\n  \"textures\": { \"layer0\": \"minecraft:item/ender_pearl\" },\n"
                  + "  \"display\": {\n"
                  + "    \"firstperson_righthand\": { \"rotation\": [0, -90, 25], \"translation\": [1.13, 2, 1.13], \"scale\": [0.4, 0.4, 0.4] },\n"
                  + "    \"firstperson_lefthand\": { \"rotation\": [0, 90, -25], \"translation\": [1.13, 2, 1.13], \"scale\": [0.4, 0.4, 0.4] }\n"
                  + "  }\n}\n";
    Files.createDirectories(dir);
    Files.writeString(dir.resolve("ender_pearl.json"), json);
    return 1;
  }

  /**
   * Writes the shield part textures recoloured to the given backing colour while preserving the
   * face shading.
   *
   * @param destPaths per-target destination, or null for the real paths
   */
  private static int writeTintedShield(Path textures, Variant shield, int color, String[] destPaths)
  {
    int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
    int n = 0;
    for (int ti = 0; ti < Category.SHIELD.targets.size(); ti++) {
      var t = Category.SHIELD.targets.get(ti);
      // destPaths is indexed by target position, so it must hold one path per shield target, in
      // the same order.
      String destPath = destPaths != null ? destPaths[ti] : t.path();
      try (var img = shield.loadImage(t)) {
        if (img == null)
          continue;
        // This starts at 1 so the divisor is never zero. Only pixels with non-zero alpha can raise
        // it, so colours hidden in transparent pixels don't darken the result.
        float maxL = 1f;
        for (int y = 0; y < img.method_4323(); y++)
          for (int x = 0; x < img.method_4307(); x++) {
            int c = Gui.px(img, x, y);
            if ((c >>> 24) != 0)
              maxL = Math.max(maxL, luminance(c));
          }
        for (int y = 0; y < img.method_4323(); y++)
          for (int x = 0; x < img.method_4307(); x++) {
            int c = Gui.px(img, x, y);
            // The brightest opaque pixel gets the full colour and the rest scale down from it.
            // Example: 0x85693E is (133, 105, 62), and a pixel at half that luminance becomes (67,
            // 53, 31).
            float k = luminance(c) / maxL;
            // Transparent pixels were left out of maxL, so k can exceed 1 for them; the clamp
            // keeps each channel within 0-255.
            int nr = Math.min(255, Math.round(r * k));
            int ng = Math.min(255, Math.round(g * k));
            int nb = Math.min(255, Math.round(b * k));
            // Alpha is kept as it was.
            Gui.setPx(img, x, y, (c & 0xFF000000) | (nr << 16) | (ng << 8) | nb);
          }
        var dest = textures.resolve(destPath);
        Files.createDirectories(dest.getParent());
        img.method_4314(dest);
        n++;
      } catch (IOException e) {
        PackEditorClient.LOGGER.warn("Failed to tint {}: {}", destPath, e.toString());
      }
    }
    return n;
  }

  /**
   * Gives a parentless model a {@code particle} texture - its first plain texture - when it has
   * none. Models with a parent or an explicit particle are left unchanged.
   */
  static byte[] withParticle(byte[] model)
  {
    if (model == null)
      return null;
    try {
      var root = JsonParser.parseString(new String(model, java.nio.charset.StandardCharsets.UTF_8));
      if (!root.isJsonObject() || root.getAsJsonObject().has("parent"))
        return model;
      var textures = root.getAsJsonObject().getAsJsonObject("textures");
      if (textures == null || textures.has("particle") || textures.isEmpty())
        return model;
      for (var e : textures.entrySet()) {
        // Values starting with "#" refer to another texture key, so the first literal value is
        // taken, in the file's key order.
        if (e.getValue().isJsonPrimitive() && !e.getValue().getAsString().startsWith("#")) {
          textures.add("particle", e.getValue());
          // The rewritten JSON is compact; the original formatting is lost.
          return root.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
      }
    } catch (RuntimeException e) {
      // Malformed JSON, or a textures member that is not an object, falls back to the unchanged
      // bytes.
      return model;
    }
    return model;
  }

  /**
   * The first frame of a vertical animation strip, else the image itself. {@code img} is consumed
   * when it is an animation strip; callers still close the result.
   */
  static class_1011 firstFrame(class_1011 img)
  {
    if (img == null)
      return null;
    int w = img.method_4307(), h = img.method_4323();
    // Only a strip taller than it is wide, and a whole multiple of w, counts. A 16x64 image gives
    // a 16x16 frame; a 16x16 or 16x40 image is returned as is and not closed.
    if (h <= w || h % w != 0)
      return img;
    var out = firstFrameCopy(img);
    img.close();
    return out;
  }

  static class_1011 firstFrameCopy(class_1011 img)
  {
    int w = img.method_4307(), h = img.method_4323();
    // This uses the same test as firstFrame, and a non-strip is copied whole. img is never closed
    // here.
    int fh = h > w && h % w == 0 ? w : h;
    var out = new class_1011(w, fh, true);
    for (int y = 0; y < fh; y++)
      for (int x = 0; x < w; x++)
        Gui.setPx(out, x, y, Gui.px(img, x, y));
    return out;
  }

  /**
   * Writes the vanilla glowstone dust recoloured to match the chosen glowstone block.
   */
  private static int writeGlowstoneDust(Path textures, Variant glowstone)
  {
    try (var block = firstFrame(glowstone.loadImage(Category.GLOWSTONE.targets.get(0)))) {
      // The dust always starts from the vanilla texture, and only the block's first frame is
      // matched.
      byte[] dustBytes = Variant.readVanilla("item/glowstone_dust.png");
      if (block == null || dustBytes == null)
        return 0;
      try (var dust = class_1011.method_49277(dustBytes)) {
        int[] px = WornArmour.matchColours(WornArmour.pixels(dust), WornArmour.pixels(block));
        try (var out = WornArmour.toImage(px, dust.method_4307(), dust.method_4323())) {
          var dest = textures.resolve("item/glowstone_dust.png");
          Files.createDirectories(dest.getParent());
          out.method_4314(dest);
        }
      }
      return 1;
    } catch (IOException e) {
      PackEditorClient.LOGGER.warn("Failed to colour glowstone dust: {}", e.toString());
      return 0;
    }
  }

  /**
   * Writes the cobweb with its alpha scaled to the given opacity (0-100).
   */
  private static int writeCobwebOpacity(Path textures, Variant web, int opacity)
  {
    var t = Category.COBWEB.targets.get(0);
    try (var img = web.loadImage(t)) {
      if (img == null)
        return 0;
      for (int y = 0; y < img.method_4323(); y++)
        for (int x = 0; x < img.method_4307(); x++) {
          int c = Gui.px(img, x, y);
          // Integer division truncates: alpha 255 at 40 percent gives 102. The colour channels are
          // kept.
          int a = (c >>> 24) * opacity / 100;
          Gui.setPx(img, x, y, (a << 24) | (c & 0xFFFFFF));
        }
      var dest = textures.resolve(t.path());
      Files.createDirectories(dest.getParent());
      img.method_4314(dest);
      // The metadata is copied so an animated cobweb keeps its timing.
      byte[] meta = web.loadMeta(t);
      if (meta != null)
        Files.write(dest.resolveSibling(dest.getFileName() + ".mcmeta"), meta);
      return 1;
    } catch (IOException e) {
      PackEditorClient.LOGGER.warn("Failed to write see-through cobweb: {}", e.toString());
      return 0;
    }
  }

  /**
   * Overwrites vanilla's explosion frames with transparent frames of the same size.
   */
  private static int writeNoExplosionParticles(Path textures)
  {
    int n = 0;
    // One transparent file per vanilla explosion frame.
    for (int i = 0; i < 16; i++) {
      String path = "particle/explosion_" + i + ".png";
      try {
        byte[] vanilla = Variant.readVanilla(path);
        if (vanilla == null)
          continue;
        int w, h;
        try (var v = class_1011.method_49277(vanilla)) {
          w = v.method_4307();
          h = v.method_4323();
        }
        try (var clear = new class_1011(w, h, true)) {
          clear.method_4326(0, 0, w, h, 0);
          var dest = textures.resolve(path);
          Files.createDirectories(dest.getParent());
          clear.method_4314(dest);
        }
        n++;
      } catch (IOException e) {
        PackEditorClient.LOGGER.warn("Failed to write {}: {}", path, e.toString());
      }
    }
    return n;
  }

  /**
   * Rewrites the fire textures, lowered and/or cut down to their first frame.
   */
  private static int writeLowFire(Path textures, Variant fire, boolean low, boolean still)
  {
    int n = 0;
    for (var t : Category.FIRE.targets) {
      try (var src = fire.loadImage(t)) {
        if (src == null)
          continue;
        // lowered and frame are null when their option is off; try-with-resources skips them, and
        // base falls back to src.
        try (var lowered = low ? lowFire(src) : null) {
          var base = lowered != null ? lowered : src;
          // firstFrameCopy leaves base open, so each image is closed by its own block.
          try (var frame = still ? firstFrameCopy(base) : null) {
            var dest = textures.resolve(t.path());
            Files.createDirectories(dest.getParent());
            (frame != null ? frame : base).method_4314(dest);
          }
        }
        var metaFile = textures.resolve(t.path() + ".mcmeta");
        // Still fire drops the metadata, so the single frame is not animated.
        byte[] meta = still ? null : fire.loadMeta(t);
        if (meta != null)
          Files.write(metaFile, meta);
        else
          Files.deleteIfExists(metaFile); // no animation metadata, so it is a single frame
        n++;
      } catch (IOException e) {
        PackEditorClient.LOGGER.warn("Failed to make low fire {}: {}", t.path(), e.toString());
      }
    }
    return n;
  }

  /** The short fire image. {@code src} is left open for the caller. */
  public static class_1011 lowFire(class_1011 src)
  {
    /*
     The frame size is worked out per file from the strip's shape; the flame's top is the highest
     opaque row over all frames.
    */
    int w = src.method_4307(), h = src.method_4323();
    // Frames are squares of the file's width: a 16x512 strip gives 32 frames of 16 rows. When h is
    // less than w, the image is one frame of h rows.
    int frames = Math.max(1, h / w), size = h / frames;
    // top starts at size, so a fully transparent image leaves flame at 0 and is copied unchanged
    // below.
    int top = size;
    for (int f = 0; f < frames; f++)
      outer:
      for (int y = 0; y < size && y < top; y++)
        for (int x = 0; x < w; x++)
          if (Gui.px(src, x, f * size + y) >>> 24 != 0) {
            top = y;
            break outer;
          }
    int flame = size - top;
    // Never below one row. Example: a 16-row frame gives round(3.2) = 3.
    int target = Math.max(1, Math.round(size * LOW_FIRE_HEIGHT));

    var out = new class_1011(w, h, true);
    // Rows not copied below stay fully transparent, including leftover rows when h is not a
    // multiple of size.
    out.method_4326(0, 0, w, h, 0);
    for (int f = 0; f < frames; f++) {
      int base = f * size;
      if (flame <= target) {
        for (int y = 0; y < size; y++)
          for (int x = 0; x < w; x++)
            Gui.setPx(out, x, base + y, Gui.px(src, x, base + y));
      } else {
        // Example: with top 4 and target 3 in a 16-row frame, rows 4, 8 and 12 are sampled into
        // rows 13, 14 and 15.
        for (int y = 0; y < target; y++) {
          // Squeeze the whole flame into the bottom rows rather than cropping it.
          int sy = top + y * flame / target;
          for (int x = 0; x < w; x++)
            Gui.setPx(out, x, base + size - target + y, Gui.px(src, x, base + sy));
        }
      }
    }
    return out;
  }

  /**
   * Height of the lowered flame, as a fraction of the frame.
   */
  public static final float LOW_FIRE_HEIGHT = 0.2f;

  private static float luminance(int argb)
  {
    // Weighted luma, from 0 for black up to 255 for white.
    return ((argb >> 16) & 0xFF) * 0.299f + ((argb >> 8) & 0xFF) * 0.587f + (argb & 0xFF) * 0.114f;
  }

  /**
   * Writes the shield and blocking item models with the small and side display positions, plus a
   * flat GUI icon when {@code flatIcon} is set.
   */
  private static void writeShieldModels(Path dir, boolean small, boolean side, boolean flatIcon) throws IOException
  {
    Files.createDirectories(dir);
    String[][] held = small ? new String[][] {
      {"thirdperson_righthand", "0, 90, 0", "10, 6, -4", "1"},
      {"thirdperson_lefthand", "0, 90, 0", "10, 6, 12", "1"},
      {"firstperson_righthand", "0, 180, 5", "-10.5, -2, -10", "1"},
      {"firstperson_lefthand", "0, 180, 5", "10.5, -3.6, -10", "1"}
    }
      : new String[][] {};
    String[][] blocking = small ? new String[][] {
      {"thirdperson_righthand", "45, 135, 0", "3.51, 11, -2", "1"},
      {"thirdperson_lefthand", "45, 135, 0", "13.51, 3, 5", "1"},
      {"firstperson_righthand", "0, 180, -5", "-15, -1, -11", "1"},
      {"firstperson_lefthand", "0, 180, -5", "5, 0.9, -11", "1"}
    }
      : new String[][] {};
    /*
     Side positions are added after any small ones, so they win for the first-person slots.
    */
    if (side) {
      held = concat(held, new String[][] {
        {"firstperson_righthand", "0, 90, 90", "15, 0, 10", "1.25"},
        {"firstperson_lefthand", "0, 90, 90", "15, -20, 10", "1.25"}
      });
      blocking = concat(blocking, new String[][] {{"firstperson_righthand", "0, 180, -5", "-15, 0.75, -11", "1.25"},
        {"firstperson_lefthand", "0, 180, -5", "5, 2.5, -11", "1.25"}});
    }
    writeShieldModel(dir, "shield", flatIcon, held);
    writeShieldModel(dir, "shield_blocking", flatIcon, blocking);
  }

  private static String[][] concat(String[][] a, String[][] b)
  {
    // Either array may be empty. a comes first, so b's entries win when the rows are applied in
    // order.
    var out = java.util.Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, out, a.length, b.length);
    return out;
  }

  /** One shield model: vanilla's, with the given display positions replaced. */
  private static void writeShieldModel(Path dir, String name, boolean flatIcon, String[][] positions)
    throws IOException
  {
    byte[] vanilla = Variant.readVanillaAsset("models/item/" + name + ".json");
    // Without the vanilla model, nothing is written.
    if (vanilla == null)
      return;
    var model = JsonParser.parseString(new String(vanilla, StandardCharsets.UTF_8)).getAsJsonObject();
    var display = model.getAsJsonObject("display");
    for (var d : positions) {
      // JsonObject.add replaces a member of the same name, so later rows override earlier ones and
      // vanilla's. d[3] is used for all three scale axes, and d[1] and d[2] must be
      // comma-separated numbers.
      display.add(d[0], JsonParser.parseString("{\"rotation\": [" + d[1] + "], \"translation\": ["
                                               + d[2] + "], \"scale\": [" + d[3] + ", " + d[3] + ", " + d[3] + "]}"));
    }
    // A flat, front-facing GUI icon.
    if (flatIcon) {
      // This replaces vanilla's gui display.
      display.add("gui", JsonParser.parseString(
        "{\"rotation\": [0, 0, 0], \"translation\": [4.9, 5.3, 0], \"scale\": [0.65, 0.65, 0.65]}"));
    }
    Files.writeString(dir.resolve(name + ".json"), new GsonBuilder().setPrettyPrinting().create().toJson(model));
  }

  /** One region edit to a shared texture: which variant, and where its piece lands. */
  private record RegionJob(Variant variant, Category.Target target) {}

  /**
   * Composites the region edits onto the vanilla texture at {@code path} and writes it to
   * {@code dest}. False when there is no vanilla texture.
   */
  private static boolean writeComposite(Path dest, String path, List<RegionJob> jobs) throws IOException
  {
    byte[] vanillaBytes = Variant.readVanilla(path);
    if (vanillaBytes == null)
      return false;
    var sources = new ArrayList<class_1011>();
    try (var base = class_1011.method_49277(vanillaBytes)) {
      int w = base.method_4307();
      // The output takes the widest source's resolution, so no edit is scaled down.
      for (var job : jobs) {
        var src = job.variant().loadImage(job.target());
        // Null sources are added too, so sources.get(i) stays aligned with jobs.get(i).
        sources.add(src);
        if (src != null)
          w = Math.max(w, src.method_4307());
      }
      // The height keeps the vanilla image's aspect ratio at the new width: a 64x32 base with a
      // 128-wide edit gives 128x64.
      int h = w * base.method_4323() / base.method_4307();
      try (var out = new class_1011(w, h, true)) {
        blit(base, out, 0, 0, w, h);
        for (int i = 0; i < jobs.size(); i++) {
          var src = sources.get(i);
          if (src == null)
            continue;
          var r = jobs.get(i).target().region(); // 64x32 units, scaled to the output's size
          // Example: a region x of 16 and width of 16 at output width 128 give sx 32 and sw 32.
          // Integer division truncates.
          int sx = r[0] * w / 64, sy = r[1] * h / 32;
          int sw = r[2] * w / 64, sh = r[3] * h / 32;
          blit(src, out, sx, sy, sw, sh);
        }
        Files.createDirectories(dest.getParent());
        out.method_4314(dest);
      }
    } finally {
      // Sources are closed here even when writing fails; base is closed by its own try.
      for (var s : sources)
        if (s != null)
          s.close();
    }
    return true;
  }

  /** Draws {@code src} into {@code out} at the given pixel rect, scaling to fit. */
  private static void blit(class_1011 src, class_1011 out, int x, int y, int w, int h)
  {
    for (int py = y; py < y + h; py++)
      for (int px = x; px < x + w; px++) {
        // Source coordinates follow the pixel's place in the whole output, not its place within
        // the rect. So src is read as a full texture and only the rect is taken from it. Example:
        // with an output 128 wide and a src 64 wide, px 40 reads sx 20.
        int sx = px * src.method_4307() / out.method_4307();
        int sy = py * src.method_4323() / out.method_4323();
        Gui.setPx(out, px, py, Gui.px(src, sx, sy));
      }
  }

  /** Enables the pack on top, then forces a reload so the client re-reads it. Render thread. */
  private static void enableAndReload(class_310 client)
  {
    var manager = client.method_1520();
    manager.method_14445();
    // Copied before the change so the list can be compared afterwards.
    var before = new ArrayList<>(client.field_1690.field_1887);
    // Remove and re-add so the pack ends up on top.
    manager.method_49428(PACK_ID);
    manager.method_49427(PACK_ID);
    client.field_1690.method_49598(manager);
    // An unchanged pack list does not reload by itself, so reload manually.
    if (before.equals(client.field_1690.field_1887))
      client.method_1521();
  }

  private static void writeMcmeta(Path root) throws IOException
  {
    int packFormat = 75;
    // The same value goes into pack_format, min_format and max_format.
    String json = "{\n  \"pack\": {\n    \"description\": \"Generated by Ralrazo's Pack Editor\",\n" +
                  "    \"pack_format\": " + packFormat + ",\n    \"min_format\": " + packFormat +
                  ",\n    \"max_format\": " + packFormat + "\n  }\n}\n";
    Files.writeString(root.resolve("pack.mcmeta"), json);
  }

  /** Copies the mod icon into the pack so the pack-selection screen shows one. */
  private static void writeIcon(Path root)
  {
    try (InputStream in = PackBuilder.class.getResourceAsStream("/assets/awerialspackeditor/icon.png")) {
      // With no bundled icon, no pack.png is written.
      if (in != null)
        Files.write(root.resolve("pack.png"), in.readAllBytes());
    } catch (IOException e) {
      // Cosmetic only; the pack works without an icon.
    }
  }

  private static void deleteRecursively(Path dir) throws IOException
  {
    // A missing assets folder, as on a first build, is not an error.
    if (!Files.exists(dir))
      return;
    try (var walk = Files.walk(dir)) {
      // Reverse order puts each entry before its parent directory, so directories are empty when
      // they are deleted.
      for (var p : walk.sorted(Comparator.reverseOrder()).toList())
        Files.delete(p);
    }
  }
}
