/*
 * Listener for chapter finish or failure, login-required failure, task start and finish, offline
 * finish and UI refresh events.
 */
package com.dordetra.bean;

public interface CallBack {
    void onOffLineFinish();
    void onChapterDownFinish(String id_book, int sequence);
    void refreshUI();

    void onChapterDownFailed(String book, int sequence);
    void onChapterDownFailedNeedLogin();

    void onTaskStart(String book);
    void onTaskFinish(String book);
}
