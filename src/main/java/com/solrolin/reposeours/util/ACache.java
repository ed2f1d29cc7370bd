/*
 * Stores strings as UTF-8 files, one per key, under the app cache directory's ACache folder. The
 * file name is the key in URL-safe, unwrapped Base64, so any key becomes one path segment; for
 * example, LAST_MAC becomes TEFTX01BQw==. Each get call builds a new instance, but all instances
 * share the same folder.
 */
package com.solrolin.reposeours.util;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 简单的字符串缓存，每个key一个文件，存放在应用的缓存目录
 */
public class ACache {
    private File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        // The folder is created up front so that put can write straight into it.
        cacheDir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, String value) {
        try {
            // Files.write creates or truncates the file, so a put replaces the old value; the
            // value must not be null. Write errors are only printed.
            Files.write(file(key).toPath(), value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //不存在时返回null
    public String getAsString(String key) {
        try {
            // A read failure also yields null, just as a missing key does.
            return file(key).exists() ? new String(Files.readAllBytes(file(key).toPath()), "UTF-8") : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private File file(String key) {
        return new File(cacheDir, Base64.encodeToString(key.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
    }
}
