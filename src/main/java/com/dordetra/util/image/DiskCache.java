/*
 * Stores and loads bitmaps as files for Volley's ImageLoader, naming each file from cachePath, the
 * key from FileCache.decodeKey for the URL, and the IMAGE_COVER suffix. putBitmap writes JPEG data
 * to that path and getBitmap reads the same path back; neither checks the file's age.
 */
package com.dordetra.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;
import com.dordetra.Constants;
import com.dordetra.util.FileUtils;
import com.dordetra.util.cache.FileCache;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * DiskCache
 */
public class DiskCache implements ImageLoader.ImageCache {

    private FileCache.CacheType cacheType = FileCache.CacheType.IMAGE_COVER;
    private String cachePath = Constants.APP_PATH_IMAGE;

    private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    private static int DISK_IMAGECACHE_QUALITY = 100;
    private static int IO_BUFFER_SIZE = 8 * 1024;

    /**
     * The key is appended directly to this path with no separator added, so cachePath has to end
     * with one.
     */
    public DiskCache(String cachePath) {
        this.cachePath = cachePath;
    }

    @Override
    public Bitmap getBitmap(String url) {
        // Null is returned when the file yields no bytes, when decoding fails, or when memory runs
        // out; both exceptions and OutOfMemoryError are caught here, so a failed read never
        // reaches the caller.
        Bitmap bitmap = null;
        String filePath = cachePath + FileCache.decodeKey(url) + cacheType.extension;
        try {
            byte[] data = FileUtils.readBytes(filePath);
            if (data != null && data.length > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                options.inJustDecodeBounds = true;
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            System.gc();
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        String filePath = cachePath + FileCache.decodeKey(url) + cacheType.extension;
        OutputStream out = null;
        try {
            // FileOutputStream replaces any existing file at this path. The buffered bytes only
            // reach the file when close in the finally block flushes them, and a null bitmap or a
            // failed write is caught and printed.
            out = new BufferedOutputStream(new FileOutputStream(filePath), IO_BUFFER_SIZE);
            bitmap.compress(DISK_IMAGECACHE_COMPRESS_FORMAT, DISK_IMAGECACHE_QUALITY, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                out = null;
            }
        }
    }
}
