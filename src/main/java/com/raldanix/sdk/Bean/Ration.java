/*
 * A mutable config entry read mainly by NativeAdapter.handle. platformId selects the network,
 * platformAppId and positionId are passed to that network's constructor, and platformName is
 * copied onto every ad it loads. Setters store values without checks.
 */
package com.raldanix.sdk.Bean;

/**
 * One entry of the ad config ("rts"): which platform serves a position (markId) and with what
 * weight. Compared by identity (RationManager.getRationExclude removes it from its list).
 */
public class Ration {
    /**
     * Logged together with platformId and the call flag at the start of handle.
     */
    private int id;
    /** Not in the config; stays null. */
    private String name;
    /**
     * The position this ration serves; ADPlatform groups rations under that name.
     */
    private String markId;
    /** The platform's placement id. */
    private String positionId;
    private String customName;
    private int gapNum;
    /**
     * Matched against the ADSDK.PLATFORM_ID_* constants in NativeAdapter.handle. Any other value
     * makes handle throw IllegalStateException after a fail statistic.
     */
    private int platformId;
    /**
     * Stays 0 until setWeight is called.
     */
    private int weight;
    private int flag;
    private String platformAppId;
    private String platformName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getMarkId() {
        return markId;
    }

    public void setMarkId(String markId) {
        this.markId = markId;
    }

    public String getPositionId() {
        return positionId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setGapNum(int gapNum) {
        this.gapNum = gapNum;
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getPlatformAppId() {
        return platformAppId;
    }

    public void setPlatformAppId(String platformAppId) {
        this.platformAppId = platformAppId;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }
}
