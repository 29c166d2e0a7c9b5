/*
 * Turns a picked image Uri into a readable local path. File Uris and Uris with no scheme give
 * their own path. Content Uris first try the media store's DATA column, and when that path is
 * absent or unreadable the content is copied into the app cache. Any other scheme, or a failure,
 * yields "".
 */
package util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uri转文件路径
 */
public final class PathUtils {

    private PathUtils() {}

    /**
     * file:// 直接取路径；content:// 先查媒体库的文件路径，查不到时复制到缓存目录。无法解析时返回""
     */
    public static String getRealFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme counts as a bare path: Uri.parse("/sdcard/a.jpg") returns
        // "/sdcard/a.jpg".
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return "";
        }
        String path = null;
        // try-with-resources closes the cursor and also accepts a null cursor from the provider.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (index > -1) {
                    path = cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // A provider that rejects the query or the column falls through to the copy below
            // instead of failing.
            path = null;
        }
        // canRead keeps a recorded path this process cannot open from being returned; its content
        // is copied instead.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        // The millisecond timestamp gives every copy its own name, so repeated picks don't
        // overwrite one another.
        File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return "";
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return "";
        }
    }
}
