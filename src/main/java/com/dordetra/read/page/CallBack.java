/*
 * AnimationProvider calls onCancelPage when a finished turn ends where it began, before
 * PageView.onAnimationFinish.
 */
package com.dordetra.read.page;

/**
 * What the page view and its animation providers report to the reader screen.
 */
public interface CallBack {

    void onShowMenu(boolean isShow);

    /**
     * A page turn was taken back (the drag turned round), so the reading position must be restored.
     */
    void onCancelPage();

    void onResize();

    void onAutoStopByInner();

    void onShowAutoMenu(boolean show);
}
