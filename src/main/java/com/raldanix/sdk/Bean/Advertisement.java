/*
 * Both flags start false on each new instance.
 */
package com.raldanix.sdk.Bean;

/**
 * Whether a native ad has been shown and clicked.
 */
public class Advertisement {
    public boolean isShowed;
    public boolean isClicked;
}
