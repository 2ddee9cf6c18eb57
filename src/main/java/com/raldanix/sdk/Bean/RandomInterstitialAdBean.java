/*
 * A mutable holder with no logic of its own. Setters store values as given without checks, so an
 * id other than 1, 2 or 4 or a negative weight passes through unchanged. Every field stays 0 or
 * null until its setter is called.
 */
package com.raldanix.sdk.Bean;

/**
 * One interstitial network of the rotation config: id 1, 2 or 4, its keys and its half- and
 * full-screen weights.
 */
public class RandomInterstitialAdBean {
    private int id;
    private String publisherId;
    /** App id. */
    private String key;
    /** Placement id. */
    private String key2;
    /** Placement id of the full-screen ad. */
    private String key3;
    /**
     * There are two separate weights, one per screen size, so a network's share can differ between
     * half- and full-screen ads. Both stay 0 until set.
     */
    private int halfScreenWeight;
    private int fullScreenWeight;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setKey2(String key2) {
        this.key2 = key2;
    }

    public void setKey3(String key3) {
        this.key3 = key3;
    }

    public int getHalfScreenWeight() {
        return halfScreenWeight;
    }

    public void setHalfScreenWeight(int halfScreenWeight) {
        this.halfScreenWeight = halfScreenWeight;
    }

    public int getFullScreenWeight() {
        return fullScreenWeight;
    }

    public void setFullScreenWeight(int fullScreenWeight) {
        this.fullScreenWeight = fullScreenWeight;
    }
}
