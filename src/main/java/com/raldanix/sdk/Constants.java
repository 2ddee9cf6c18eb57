package com.raldanix.sdk;

/**
 * Settings of the ad SDK (not the app's com.dordetra.Constants).
 */
public class Constants {

    /** Development mode: logs each statistics URL and counts displays per platform. */
    public static boolean DEVELOP_MODE = false;
}
