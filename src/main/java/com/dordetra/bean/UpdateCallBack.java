/*
 * Receives either a BookUpdateResult on success or the exception that ended the update.
 */
package com.dordetra.bean;

public interface UpdateCallBack {
    void onSuccess(BookUpdateResult result);

    void onException(Exception e);
}
