/*
 * Public fields with no logic. The ints stay 0 and the strings null until a caller sets them.
 */
package com.raldanix.sdk.Bean;

/**
 * The ration values a show or click statistic carries (StatImpl).
 */
public class AdsStat {
    public int id;
    public String positionId;
    public int platformId;
    public int flag;
    public String markId;
    public String platformName;
    public String name;
    public String customName;
}
