/*
 * Streams a zip file stored in the app's assets into a folder, recreating the archive's
 * directories.
 */
package com.dalrafen.washer.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipAssets {

    /** Unzips the asset into outDir, keeping the folders inside the archive. */
    public static void unZip(Context context, String assetName, String outDir) throws IOException {
        // Both streams close on leaving, also when a write fails; the IOException reaches the
        // caller.
        try (InputStream in = context.getAssets().open(assetName);
             ZipInputStream zip = new ZipInputStream(in)) {
            byte[] buffer = new byte[4096];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names are resolved under outDir as written, so an entry a/b.txt lands in
                // outDir/a/b.txt.
                File file = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Archives may omit directory entries, so each file's parent folders are made
                // before the file is written.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int length;
                    // read returns -1 at the end of the current entry, so each file gets only its
                    // own bytes.
                    while ((length = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }
                }
            }
        }
    }
}
