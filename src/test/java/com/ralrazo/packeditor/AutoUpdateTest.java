/*
 * Checks the whole update path in a separate game process. An announced 99.0 jar sits in the data
 * downloads folder, and the mod runs from a jar in the mods folder. Once that process exits, only
 * the 99.0 jar is left there, with the right version inside.
 */
package com.ralrazo.packeditor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.fabricmc.loader.impl.launch.knot.KnotClient;

import org.junit.jupiter.api.Test;

/** An announced update is downloaded beside the mod's jar, checked, and swapped in when the game exits. */
class AutoUpdateTest extends OnlineTest {
    /** Zips a folder into a jar. */
    static void jar(Path dir, Path jar) throws Exception {
        // Opening the zip filesystem with create=true makes a new jar, and files are copied under
        // their path relative to the folder.
        try (FileSystem zip = FileSystems.newFileSystem(jar, Map.of("create", "true"));
             Stream<Path> files = Files.walk(dir)) {
            for (Path f : files.filter(Files::isRegularFile).toList()) {
                Path to = zip.getPath(dir.relativize(f).toString());
                // Parent folders inside the zip must exist before a file is copied into them.
                if (to.getParent() != null) Files.createDirectories(to.getParent());
                Files.copy(f, to);
            }
        }
    }

    @Test
    void updateDownloadedBesideTheJarAndSwappedInOnExit() throws Exception {
        put("announcements.json", "{\"version\":\"99.0\",\"title\":\"Hats\",\"messages\":[]}");
        Path update = Files.createDirectories(game.resolve("update"));
        Files.writeString(update.resolve("fabric.mod.json"), "{\"schemaVersion\":1,\"id\":\"awerialspackeditor\",\"version\":\"99.0\"}");
        jar(update, Files.createDirectories(data.resolve("downloads")).resolve("awerials-pack-editor-99.0.jar"));
        // the game runs the mod from its jar in the mods folder: another process
        Path classes = Path.of(PackEditorClient.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path mods = Files.createDirectories(game.resolve("mods")), running = mods.resolve("awerials-pack-editor.jar");
        jar(classes, running);
        // The running jar goes first and the compiled classes folder is dropped, so the child
        // loads the mod only from the jar.
        String cp = running + File.pathSeparator + Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(p -> !Path.of(p).toAbsolutePath().equals(classes)).collect(Collectors.joining(File.pathSeparator));
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", cp,
                "-Dfabric.development=false", "-Dawerialspackeditor.shared=" + shared));
        // These properties are passed on so the child resolves hosts and trusts certificates as
        // this test JVM does.
        for (String p : List.of("jdk.net.hosts.file", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword"))
            cmd.add("-D" + p + "=" + System.getProperty(p));
        cmd.addAll(List.of(KnotClient.class.getName(), "--gameDir", game.toString(), "--ticks", "120"));
        Path log = game.resolve("log.txt");
        // Output and errors go to one log, which is shown if the mods folder check fails.
        Process run = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // The child must exit by itself within sixty seconds.
        assertTrue(run.waitFor(60, TimeUnit.SECONDS));

        try (Stream<Path> files = Files.list(mods)) {
            // Only the new jar is left, because the running one was replaced.
            assertEquals(List.of("awerials-pack-editor-99.0.jar"),
                    files.map(f -> f.getFileName().toString()).toList(), Files.readString(log));
        }
        try (FileSystem zip = FileSystems.newFileSystem(mods.resolve("awerials-pack-editor-99.0.jar"))) {
            assertTrue(Files.readString(zip.getPath("fabric.mod.json")).contains("\"version\":\"99.0\""));
        }
    }
}
