/*
 * Empties the app cache directory depth first, removing each subdirectory's contents before the
 * subdirectory itself; the cache directory itself is kept.
 */
package app.util;

import android.content.Context;

import java.io.File;

/**
 * 缓存清理
 */
public final class CacheManager {

    private CacheManager() {}

    /**
     * 清空应用缓存目录（含网络缓存HttpCache和图片缓存）
     */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            // The delete result is ignored, so a file that cannot be removed stays in place
            // without any error.
            file.delete();
        }
    }
}
