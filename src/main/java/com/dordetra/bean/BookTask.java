/*
 * Describes the chapter download of one book; state and the two sequence fields are volatile, so a
 * download thread can advance startSequence and change state while another thread reads them
 * without locking.
 */
package com.dordetra.bean;

import com.dordetra.ui.adapter.BookListAdapter;

/**
 * Download task of one book: chapters from startSequence to endSequence (0-based, both included).
 * startSequence moves on as chapters are cached, so it also gives the progress.
 */
public class BookTask {
    public Book book;
    public volatile BookListAdapter.DownloadState state;
    public volatile int startSequence;
    public volatile int endSequence;
    public CallBack callBack;

    public BookTask(Book book, BookListAdapter.DownloadState state, int startSequence, int endSequence, CallBack callBack) {
        this.book = book;
        this.state = state;
        this.startSequence = startSequence;
        this.endSequence = endSequence;
        this.callBack = callBack;
    }
}
