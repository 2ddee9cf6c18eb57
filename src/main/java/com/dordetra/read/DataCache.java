/*
 * Reads and writes chapter text as UTF-8 files under Constants.APP_PATH_BOOK, so Constants.init
 * must have run for the app's own directory to be used. A failed read gives null instead of an
 * exception, and the existence check is left to BookHelper.
 */
package com.dordetra.read;

import com.dordetra.Constants;
import com.dordetra.util.BookHelper;
import com.dordetra.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Chapter text files: APP_PATH_BOOK/<id_book>/<index>.text, index = serial_number - 1.
 */
public class DataCache {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static String path(int index, String id_book) {
        return Constants.APP_PATH_BOOK + id_book + "/" + index + ".text";
    }

    /**
     * The cached text, or null when the chapter is not cached.
     */
    public static String getChapterFromCache(int index, String id_book) {
        try {
            return new String(FileUtils.readBytes(path(index, id_book)), UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean saveChapter(String content, int index, String id_book) {
        File file = new File(path(index, id_book));
        // Creates the book's folder on the first save; the mkdirs result is ignored, and a failure
        // shows up as an IOException from FileOutputStream.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(content.getBytes(UTF_8));
            } finally {
                // Closing in finally keeps the file descriptor from leaking when write throws;
                // that IOException still reaches the catch below, which returns false.
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isChapterExists(int index, String id_book) {
        return BookHelper.isChapterExist(index, id_book);
    }
}
