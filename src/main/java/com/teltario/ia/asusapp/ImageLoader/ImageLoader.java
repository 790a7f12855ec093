/*
 * Loads images from HTTP URLs into ImageViews. display tags the view with the first URL and takes
 * the bitmap from a static LRU cache if it is there. Otherwise a pool of four threads tries each
 * URL in turn and posts the result to the main thread. There show sets the bitmap, or the backup
 * drawable, unless the view has been tagged for another URL in the meantime. Every public overload
 * passes to display; the static helpers decode app drawables and turn bitmaps upright.
 */
package com.teltario.ia.asusapp.ImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import core.base.app.AppFlags;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads web images into ImageViews off the main thread, with a memory cache: the progress view
 * shows until the image (or its backup URL, or its backup drawable) is set.
 */
public class ImageLoader {
    /**
     * Static, so every loader shares it. LruCache's default sizeOf counts entries, so it holds at
     * most 32 bitmaps whatever their pixel size.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Not final because release replaces the pool.
     */
    private ExecutorService workers = Executors.newFixedThreadPool(4);
    public ImageLoader(Context context) {
    }

    public void DisplayImage(String url, ImageView view, View progress) { display(view, progress, null, 1, url); }
    public void DisplayImage(String url, ImageView view, View progress, int sampleSize) { display(view, progress, null, sampleSize, url); }
    public void DisplayImageWithBackupURL(String url, ImageView view, String backupUrl, View progress) { display(view, progress, null, 1, url, backupUrl); }
    public void DisplayImageWithBackupURL(String url, String url2, String backupUrl, ImageView view, View progress) { display(view, progress, null, 1, url, url2, backupUrl); }
    public void DisplayImageWithBackupImg(String url, ImageView view, Drawable backup, View progress) { display(view, progress, backup, 1, url); }
    public void load(String url, ImageView view) { display(view, null, null, 1, url); }
    public void load(String url, ImageView view, View progress) { display(view, progress, null, 1, url); }
    public void load(String url, ImageView view, View progress, int sampleSize) { display(view, progress, null, sampleSize, url); }
    public void loadImage(String url, ImageView view, View progress) { display(view, progress, null, 1, url); }
    public void loadWithProgress(String url, ImageView view, View progress) { display(view, progress, null, 1, url); }

    public void clearCache() {
        cache.evictAll();
    }

    public void clear() {
        clearCache();
    }

    /** Stops the loads still waiting; the loader may be used again afterwards. */
    public void release() {
        workers.shutdownNow();
        workers = Executors.newFixedThreadPool(4);
    }

    /** The first of the URLs that gives an image, else the backup drawable, goes into the view. */
    private void display(final ImageView view, final View progress, final Drawable backup, final int sampleSize, final String... urls) {
        // Only the first URL keys the cache and tags the view, even when a later URL produced the
        // bitmap.
        final String key = urls[0];
        // The sample size is clamped as in download, so sampleSize 0 and 1 share a key: "x" with 0
        // gives "x#1".
        final String cacheKey = key == null ? null : key + "#" + Math.max(1, sampleSize);
        // Tagged before the cache check, so a pending load for the view's previous URL sees that
        // the view has moved on.
        view.setTag(key);
        Bitmap cached = key == null ? null : cache.get(cacheKey);
        if (cached != null) {
            show(view, progress, key, cached, backup);
            return;
        }
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        workers.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // Stops at the first bitmap; null or empty URLs and failed decodes count as misses
                // and the next URL is tried.
                for (int i = 0; i < urls.length && bitmap == null; i++) {
                    bitmap = download(urls[i], sampleSize);
                }
                // Loads whose first URL is null are never cached, since there is no key.
                if (bitmap != null && key != null) {
                    cache.put(cacheKey, bitmap);
                }
                final Bitmap result = bitmap;
                // The view and the progress view are only touched on the main thread.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        show(view, progress, key, result, backup);
                    }
                });
            }
        });
    }

    private static void show(ImageView view, View progress, String key, Bitmap bitmap, Drawable backup) {
        // A recycled list row may already show another URL.
        if (key != null && !key.equals(view.getTag())) {
            return;
        }
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else if (backup != null) {
            view.setImageDrawable(backup);
        }
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    private static Bitmap download(String url, int sampleSize) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds to connect and fifteen to read; a timeout ends in the catch and returns
            // null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = Math.max(1, sampleSize);
                // decodeStream returns null for data it cannot decode, which display treats like a
                // failed URL.
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            Log.d("myasus", "<ImageLoader><download> " + url + " " + e);
            return null;
        }
    }

    /** A bitmap of the app's drawables. */
    public static Bitmap load(int drawable) {
        return BitmapFactory.decodeResource(AppFlags.getContext().getResources(), drawable);
    }

    /** The bitmap turned upright for its EXIF orientation. */
    public static Bitmap rotate(Bitmap bitmap, int exifOrientation) {
        // Any other value, including the flip and transpose orientations, returns the same bitmap
        // untouched.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: return rotate(bitmap, 90f);
            case ExifInterface.ORIENTATION_ROTATE_180: return rotate(bitmap, 180f);
            case ExifInterface.ORIENTATION_ROTATE_270: return rotate(bitmap, 270f);
            default: return bitmap;
        }
    }

    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A new filtered bitmap; at 90 or 270 degrees the sides swap, so 400x300 becomes 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
