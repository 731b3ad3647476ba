/*
 * Stores packs the user adds under the editor's own config folder and lists them through
 * ExternalPack.scan. add copies either a folder that holds pack.mcmeta or a .zip file there, under
 * the source's file name.
 */
package com.ralrazo.packeditor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The packs uploaded into the editor, kept in {@code config/awerialspackeditor/packs}
 * apart from the game's resourcepacks folder.
 */
public final class UserPacks {
    private UserPacks() {}

    public static Path dir() {
        return FabricLoader.getInstance().getConfigDir().resolve("awerialspackeditor").resolve("packs");
    }

    /** Every zip or folder pack uploaded, marked as user-added. */
    public static List<ExternalPack> scan() {
        List<ExternalPack> packs = ExternalPack.scan(dir());
        // The flag is set here on every result, so anything found in this folder counts as
        // user-added.
        for (ExternalPack p : packs) p.userAdded = true;
        return packs;
    }

    /** Copies a .zip or a pack folder in, replacing one of the same name. */
    public static void add(Path source) throws IOException {
        Path target = dir().resolve(source.getFileName().toString());
        Files.createDirectories(dir());
        // A folder is recognised by a pack.mcmeta file at its top level; a folder without one
        // falls through to the error.
        if (Files.isRegularFile(source.resolve("pack.mcmeta"))) {
            try (Stream<Path> files = Files.walk(source)) {
                // Files.walk lists a directory before its contents, so each folder exists before
                // files are copied into it. Files in an existing target folder that the source
                // lacks stay in place.
                for (Path p : files.toList()) {
                    // The relative path is resolved as a string, because resolving a Path from
                    // another file system provider throws.
                    Path to = target.resolve(source.relativize(p).toString());
                    if (Files.isDirectory(p)) Files.createDirectories(to);
                    else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } else if (Files.isRegularFile(source) && source.toString().toLowerCase().endsWith(".zip")) {
            // Reached only for a regular file whose name ends in .zip, in any letter case.
            Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
        } else {
            throw new IOException(source.getFileName() + " is not a .zip or a pack folder");
        }
    }
}
