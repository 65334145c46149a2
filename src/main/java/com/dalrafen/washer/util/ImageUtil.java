/*
 * Writes a bitmap to a file at full quality, choosing the format from the path's extension.
 */
package com.dalrafen.washer.util;

import android.graphics.Bitmap;

import com.dalrafen.washer.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /** Saves as PNG when the path ends in .png, else as JPEG. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        // The check ignores case, so photo.PNG is saved as PNG; any other extension, even .webp,
        // becomes JPEG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Returns compress's own result, so false can also come back without an exception; the
            // stream is closed either way.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Log.e("image not saved: " + e);
            return false;
        }
    }
}
