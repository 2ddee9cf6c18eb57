/*
 * Shared, mutable reading state that the data factory, the page view and the animations read and
 * write directly.
 */
package com.dordetra.read;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import com.dordetra.bean.Book;

/**
 * State of the open book in the reader.
 */
public class ReadStatus {

    /** Auto-read speed when none is stored; it scrolls a page in about ten seconds. */
    private static final int AUTO_READ_SPEED_DEFAULT = 5;

    public Book book;
    public String book_id;
    /** 0-based chapter; -1 is the opening page. */
    public int sequence;
    /** Character offset of the page start in the chapter. */
    public int offset;
    /** Last chapter serial of the book. */
    public int chapterCount;
    public String chapterName;
    /** 1-based page in the chapter. */
    public int currentPage;
    /**
     * Pages of the current chapter: next() and previous() compare currentPage against it, and a
     * turn back lands on it.
     */
    public int pageCount;
    public int novel_progress;
    public int screenWidth;
    public int screenHeight;
    public float screenDensity;
    public float screenScaledDensity;
    public FrameLayout novel_basePageView;
    public boolean isCanDrawFootView;
    public boolean isMenuShow;

    private final int autoReadSpeed;

    public ReadStatus(Context context) {
        // Read once, when the object is built; a later change to the stored speed applies only to
        // a new ReadStatus.
        autoReadSpeed = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("auto_read_speed", AUTO_READ_SPEED_DEFAULT);
    }

    public int autoReadSpeed() {
        return autoReadSpeed;
    }

    /** Scroll speed relative to the default: 1.0 at the default speed. */
    public double autoReadFactor() {
        // The cast avoids integer division: speed 3 gives 0.6 rather than 0, speed 10 gives 2.0.
        return autoReadSpeed / (double) AUTO_READ_SPEED_DEFAULT;
    }
}
