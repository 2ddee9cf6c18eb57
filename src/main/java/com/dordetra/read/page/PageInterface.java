/*
 * ReadDataFactory uses drawCurrentPage and drawNextPage on it after each load; animation providers
 * call onAnimationFinish on the PageView behind it when a turn ends.
 */
package com.dordetra.read.page;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.KeyEvent;

import com.dordetra.read.IReadDataFactory;
import com.dordetra.read.NovelHelper;
import com.dordetra.read.ReadStatus;

/**
 * The reading page as the reader screen, the data factory and the helper see it (PageView).
 */
public interface PageInterface {

    void init(Activity activity, ReadStatus readStatus, NovelHelper novelHelper);

    void setReadFactory(IReadDataFactory dataFactory);

    void setCallBack(CallBack callBack);

    void freshTime(CharSequence time);

    /**
     * ReadDataFactory always calls this and then drawNextPage after a chapter load, so both pages
     * show the new position.
     */
    void drawCurrentPage();

    void drawNextPage();

    void refreshCurrentPage();

    void setTextColor(int color);

    void setTypeFace(Typeface typeface);

    void setBackground();

    void setPageBackColor(int color);

    boolean setKeyEvent(KeyEvent event);

    void tryTurnPrePage();

    void onAnimationFinish();

    void getChapter(boolean updateCurrentPage);

    void getPreChapter();

    void getNextChapter();

    void recover();

    void clear();
}
