/*
 * One static value for the whole process, 0 until something assigns it.
 */
package com.raldanix.sdk.Bean;

/**
 * Version of the ad configuration, as the ad service last sent it (RationManager).
 */
public class SDKVersionInfo {
    public static int configVersion = 0;
}
