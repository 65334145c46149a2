package com.dalrafen.washer.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.dalrafen.washer.Application;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {

    /** The external storage when it is mounted, else the app's own files folder. */
    public static File getRootPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory();
        }
        return Application.getInstance().getFilesDir();
    }

    public static void initDirctory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** Deletes the folder with everything in it. */
    public static void delFolder(String path) {
        delAllFile(path);
        new File(path).delete();
    }

    /** Deletes everything inside the folder and keeps the folder. */
    public static void delAllFile(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                delFolder(file.getAbsolutePath());
            } else {
                file.delete();
            }
        }
    }

    /** Usable bytes left on the file system that holds dir: the room a download may take. */
    public static long getDirSize(String dir) {
        File file = new File(dir);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file == null ? 0 : file.getUsableSpace();
    }

    /** The file's text read as UTF-8, or "" when it can't be read. */
    public static String getFileUTF8(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static Intent getFileIntent(String path, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
        return intent;
    }
}
