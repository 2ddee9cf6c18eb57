/*
 * Holds one Extra, stored as given without a copy.
 */
package com.raldanix.sdk.Native;

/**
 * The parsed ad config.
 */
public class NativeConfig {
    private Extra extra;

    public void setExtra(Extra extra) {
        this.extra = extra;
    }
}
