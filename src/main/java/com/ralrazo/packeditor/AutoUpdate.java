/*
 * Looks for a newer editor version named by Announcements.newerVersion, downloads the matching jar
 * on a background thread, and arranges for it to replace the running jar when the JVM exits. check
 * validates the version, works out the current, target and pending paths, and starts the thread.
 * The thread downloads into a .part file and accepts it only if isOurJar finds the expected id and
 * version. It then renames the file to .update, records ready, and registers the install hook
 * through swapOnExit. Finally a toast is shown on the game thread.
 */
package com.ralrazo.packeditor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_370;

/** Downloads newer versions of the editor from the website.
 *
 *  <p>The running jar isn't replaced while the game is open: the download lands
 *  next to it as a {@code .update} file and is moved into place by a shutdown
 *  hook, so it's used from the next start. Best-effort throughout: a failed
 *  download never takes the game down, and an update not being on the website
 *  yet isn't an error either. */
public final class AutoUpdate {
  /**
   * Written by the updater thread and read from others, hence volatile. It is null until a
   * download succeeds or a valid pending file is reused.
   */
  private static volatile String ready;
  /**
   * Only read and written inside the synchronized swapOnExit.
   */
  private static boolean hooked;

  private AutoUpdate() {
  }

  /** The version downloaded this session, or {@code null} */
  public static String ready() {
    return ready;
  }

  public static void check() {
    /* A dev checkout has no jar to replace */
    if (FabricLoader.getInstance().isDevelopmentEnvironment()) return;
    if ("https://updates.example".isEmpty()) return;
    String version = Announcements.newerVersion();
    if (version == null) return;
    /* Server strings end up inside file names: only ever the shape of one of
     * ours */
    if (!version.matches("[0-9.]{3,20}")) return;
    Path current = ownJar();
    if (current == null) return;
    String build = "";
    String name = "awerials-pack-editor-"
        + (build.isEmpty() ? "" : build + "-") + version + ".jar";
    // All three files sit in the running jar's folder: the final name, name.update while waiting
    // for exit, and name.part while downloading.
    Path target = current.resolveSibling(name);
    Path pending = current.resolveSibling(name + ".update");
    /* Already running this version */
    if (target.equals(current)) return;
    Thread t = new Thread(() -> {
      try {
        /* A pending download from earlier is reused when it checks out */
        if (!Files.isRegularFile(pending) || !isOurJar(pending, version)) {
          // The download URL ends in the same file name the target gets.
          HttpRequest req = HttpRequest.newBuilder(
              URI.create("https://updates.example/downloads/" + name))
              .header("User-Agent", "awerialspackeditor-autoupdate")
              .timeout(Duration.ofSeconds(60)).build();
          // The body arrives as a stream and is copied straight to disk.
          HttpResponse<InputStream> r = Stats.HTTP.send(req,
              HttpResponse.BodyHandlers.ofInputStream());
          if (r.statusCode() != 200) {
            // On a non-200 reply the body is closed and the thread ends without setting ready or
            // registering a hook.
            r.body().close();
            PackEditorClient.LOGGER.info(
                "Update {} isn't on the website for this Minecraft version yet", version);
            return;
          }
          // Downloading to .part first means a partial or rejected file never takes the .update
          // name.
          Path tmp = current.resolveSibling(name + ".part");
          try (InputStream in = r.body()) {
            Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
          }
          /* Anything the server sends has to prove it's a jar of ours with the
           * expected version before it gets anywhere near the mods folder */
          if (!isOurJar(tmp, version)) {
            Files.deleteIfExists(tmp);
            PackEditorClient.LOGGER.warn("The downloaded update {} didn't check out, skipped", version);
            return;
          }
          // REPLACE_EXISTING overwrites a pending file that failed the reuse check.
          Files.move(tmp, pending, StandardCopyOption.REPLACE_EXISTING);
        }
        ready = version;
        swapOnExit(current, pending, target);
        PackEditorClient.LOGGER.info("Update {} downloaded, it's used from the next start", version);
        // The toast is handed to the game's own thread with execute, because this code runs on the
        // updater thread.
        class_310 mc = class_310.method_1551();
        mc.execute(() -> class_370.method_27024(mc.method_1566(),
            class_370.class_9037.field_47588,
            class_2561.method_43470("Pack Editor " + version + " downloaded")
                .method_27692(class_124.field_1076),
            class_2561.method_43470("It's used next time you start Minecraft")));
      } catch (Exception e) {
        /* Best-effort: never let an update take the game down */
        PackEditorClient.LOGGER.warn("Couldn't download the update: {}", e.toString());
      }
    }, "Ralrazo's Pack Editor updater");
    // As a daemon thread, it doesn't keep the JVM alive if the game closes mid-download.
    t.setDaemon(true);
    t.start();
  }

  /** The jar this mod runs from */
  private static Path ownJar() {
    // Takes the mod's first origin path and accepts it only when it is an existing .jar file.
    // Otherwise it returns null and check gives up.
    return FabricLoader.getInstance().getModContainer("awerialspackeditor")
        .flatMap(m -> m.getOrigin().getPaths().stream().findFirst())
        .filter(p -> p.getFileName().toString().endsWith(".jar") && Files.isRegularFile(p))
        .orElse(null);
  }

  /**
   * Any failure to open the zip, parse fabric.mod.json, or read id and version returns false
   * instead of throwing.
   */
  private static boolean isOurJar(Path jar, String version) {
    try (ZipFile zip = new ZipFile(jar.toFile())) {
      ZipEntry e = zip.getEntry("fabric.mod.json");
      if (e == null) return false;
      JsonObject meta;
      try (InputStream in = zip.getInputStream(e)) {
        meta = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
      }
      return "awerialspackeditor".equals(meta.get("id").getAsString())
          && version.equals(meta.get("version").getAsString());
    } catch (Exception ex) {
      return false;
    }
  }

  /** Moves the downloaded jar into place once the game exits. */
  private static synchronized void swapOnExit(Path current, Path pending, Path target) {
    // Only the first call registers a hook, and later calls keep the paths it captured.
    if (hooked) return;
    hooked = true;
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      try {
        // On Windows the work is handed to a separate cmd script, which keeps running after the
        // JVM has gone. It tries the delete up to 40 times, using ping as a short pause between
        // tries.
        if (System.getProperty("os.name", "").toLowerCase().contains("win")) {
          /* Retries deleting the running jar for a while, moves the update in
           * only if that worked, then deletes itself */
          String script = "@echo off\r\n"
              + "for /l %%i in (1,1,40) do ("
              + "if exist \"" + current + "\" ("
              + "del /f /q \"" + current + "\" >nul 2>&1 & ping -n 2 127.0.0.1 >nul))\r\n"
              + "if not exist \"" + current + "\" move /y \"" + pending + "\" \"" + target
              + "\" >nul\r\n"
              + "del \"%~f0\"\r\n";
          // The script is written to a temp file in the platform default charset before cmd runs
          // it.
          Path bat = Files.createTempFile("awerialspackeditor-update", ".cmd");
          Files.writeString(bat, script, Charset.defaultCharset());
          // The process is started and not waited for, so shutdown continues at once.
          new ProcessBuilder("cmd", "/c", bat.toString()).start();
        } else {
          // Elsewhere the running jar is deleted directly, then the pending file is renamed to the
          // target name.
          Files.deleteIfExists(current);
          Files.move(pending, target, StandardCopyOption.REPLACE_EXISTING);
        }
      } catch (Exception e) {
        PackEditorClient.LOGGER.warn("Couldn't install the update: {}", e.toString());
      }
    }, "Ralrazo's Pack Editor update installer"));
  }
}
