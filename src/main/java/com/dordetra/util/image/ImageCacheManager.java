/*
 * A process-wide singleton. Its init builds a two-level cache for Volley's ImageLoader: a lookup
 * tries an LruCache of bitmaps first and falls back to DiskCache, copying disk hits into memory,
 * and every new bitmap is written to both levels. getImageLoader returns null until init has run.
 */
package com.dordetra.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.dordetra.http.RequestManager;

/**
 * The app's Volley ImageLoader, over a memory cache in front of DiskCache.
 */
public class ImageCacheManager {

    /** Memory plus disk. */
    public enum ImageCacheType {
        COMPLEX
    }

    private static final ImageCacheManager instance = new ImageCacheManager();

    private ImageLoader imageLoader;

    public static ImageCacheManager getInstance() {
        return instance;
    }

    /**
     * Needs RequestManager.init first. cacheSize bounds the memory cache in bytes; the disk
     * cache under path has no bound.
     */
    public void init(Context context, String path, int cacheSize, ImageCacheType type) {
        final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are weighed by bitmap bytes, so cacheSize is a byte budget; e.g. a
                // 100x100 ARGB_8888 bitmap counts 40000.
                return value.getByteCount();
            }
        };
        final DiskCache disk = new DiskCache(path);
        imageLoader = new ImageLoader(RequestManager.getRequestQueue(), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                Bitmap bitmap = memory.get(url);
                if (bitmap == null) {
                    bitmap = disk.getBitmap(url);
                    // A disk hit is copied into memory so the next request for the same url skips
                    // the disk.
                    if (bitmap != null) memory.put(url, bitmap);
                }
                return bitmap;
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                // Both levels get every bitmap, so one evicted from memory can still be served
                // from disk.
                memory.put(url, bitmap);
                disk.putBitmap(url, bitmap);
            }
        });
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
