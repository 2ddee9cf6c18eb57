/*
 * Defines the reader screen's contract with its chapter source. An implementation holds the
 * chapter list and the chapter being read, loads chapters in the background through
 * getChapterByLoading, reports back through the ReadDataListener given to setReadDataListener, and
 * draws through the PageInterface given to setPageView. Page turns go through previous and next,
 * and restore undoes a turn the user cancels.
 */
package com.dordetra.read;

import com.dordetra.bean.Chapter;
import com.dordetra.read.page.PageInterface;

import java.util.ArrayList;

/**
 * The reader's data: the book's chapter list, the chapter on screen and its neighbours, and page
 * turns through them. chapterList index == chapter sequence.
 */
public abstract class IReadDataFactory {

    /**
     * NovelHelper.addOptionMark reads this field and does nothing while it is null.
     */
    public Chapter currentChapter;
    public Chapter nextChapter;
    public ArrayList<Chapter> chapterList;
    /**
     * Set before previous() from the menu: the previous chapter opens at its first page, not its last.
     */
    public boolean toChapterStart;

    /**
     * Loads chapter sequence (and the chapter list if needed) in the background, then shows it.
     *
     * @param what ReadingActivity.MSG_LOAD_CUR_CHAPTER, _PRE_, _NEXT_, MSG_SEARCH_CHAPTER,
     *             MSG_CHANGE_SOURCE or MSG_JUMP_CHAPTER
     */
    public abstract void getChapterByLoading(int what, int sequence);

    /**
     * Moves to the previous page, crossing into the previous chapter at a chapter's first page.
     *
     * @return whether the page changed at once (false while a chapter loads, or at the book's start)
     */
    public abstract boolean previous();

    /**
     * Moves to the next page, crossing into the next chapter at a chapter's last page; past the
     * book's last page the end page opens.
     *
     * @return whether the page changed at once
     */
    public abstract boolean next();

    public abstract boolean nextByAutoRead();

    /**
     * Takes back the last previous()/next() (a cancelled turn). Doing it twice changes nothing.
     */
    public abstract void restore();

    public abstract void setPageView(PageInterface pageView);

    public abstract void setReadDataListener(ReadDataListener listener);

    public interface ReadDataListener {
        void freshPage();

        void gotoOver();

        void showToast(int resId);

        void downLoadNovelMore();

        void initBookStateDeal();

        void changeChapter();
    }
}
