package com.selderio.http;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for picked attachments and finished downloads.
 */
public class FileUtil {

	/**
	 * The file path behind a picked Uri: a file Uri gives its path, a content Uri the media
	 * store's DATA column, or else a copy of the content in the cache folder.
	 */
	public static String getRealPathFromUri(Context context, Uri uri) {
		Log.d("myasus", "<FileUtil><getRealPathFromUri><In>");
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
			return uri.getPath();
		}
		String[] projection = {MediaStore.MediaColumns.DATA};
		try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (index >= 0 && cursor.getString(index) != null) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			Log.d("myasus", "<FileUtil><getRealPathFromUri><Exception><" + e + ">");
		}
		String name = uri.getLastPathSegment() == null ? "attachment" : new File(uri.getLastPathSegment()).getName();
		File copy = new File(context.getCacheDir(), name);
		return copy(context, uri, copy) ? copy.getPath() : null;
	}

	/**
	 * Copies the file behind srcUri (a file or content Uri string) to destPath; false, with no
	 * file left at destPath, when the copy failed.
	 */
	public static boolean copyFiletoSD(Context context, String srcUri, String destPath) {
		Log.d("myasus", "<FileUtil><copyFiletoSD><In>");
		File dest = new File(destPath);
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		if (!copy(context, Uri.parse(srcUri), dest)) {
			dest.delete();
			return false;
		}
		Log.d("myasus", "<FileUtil><copyFiletoSD><Out>");
		return true;
	}

	private static boolean copy(Context context, Uri uri, File dest) {
		try (InputStream in = context.getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(dest)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException | RuntimeException e) {
			Log.d("myasus", "<FileUtil><copy><Exception><" + e + ">");
			return false;
		}
	}
}
