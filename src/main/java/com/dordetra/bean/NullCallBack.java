/*
 * CallBack implementation whose seven methods all do nothing, so a caller can pass it instead of
 * null wherever events should be ignored.
 */
package com.dordetra.bean;

public class NullCallBack implements CallBack {

    @Override
    public void onOffLineFinish() {

    }

    @Override
    public void onChapterDownFinish(String book, int sequence) {

    }

    @Override
    public void refreshUI() {

    }

    @Override
    public void onChapterDownFailed(String book, int sequence) {

    }

    @Override
    public void onChapterDownFailedNeedLogin() {

    }

    @Override
    public void onTaskFinish(String book) {

    }

    @Override
    public void onTaskStart(String book) {

    }
}
