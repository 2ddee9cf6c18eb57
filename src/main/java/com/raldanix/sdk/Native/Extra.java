/*
 * Public fields with no logic. Numbers stay 0 and strings null when the parser leaves them unset.
 */
package com.raldanix.sdk.Native;

/**
 * Top-level values of the ad config (RationManager.parseConfigurationString).
 */
public class Extra {
    public int code;
    public String msg;
    public int switchMode;
    public int configExpireMinutes;
    public int configVersion;
    public int id;
    public int adCount;
    public String name;
    public String packageName;
}
