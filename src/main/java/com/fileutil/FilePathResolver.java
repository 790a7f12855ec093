package com.fileutil;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import core.base.app.AppFlags;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files and the URIs that stand for them: a picked content URI as a file path the uploads can
 * read, and an own file as a content URI that the camera or another app may write or read
 * (through the app's FileProvider, res/xml/file_paths.xml).
 */
public final class FilePathResolver {

    private FilePathResolver() {
    }

    /** The file path of a file or content URI; content without a path is copied to the cache. */
    public static String resolve(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // no path column: copied below
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            File copy = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + "_" + uri.getLastPathSegment());
            try (OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return copy.getPath();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getFilePath(Context context, Uri uri) { return resolve(context, uri); }
    public static String resolvePath(Uri uri) { return resolve(AppFlags.getContext(), uri); }

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static Uri getUri(Context context, File file) { return getUriForFile(context, file); }
}
