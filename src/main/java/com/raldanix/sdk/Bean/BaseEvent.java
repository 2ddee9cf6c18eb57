/*
 * Both callbacks take the same five arguments, so a show and a click carry identical context.
 */
package com.raldanix.sdk.Bean;

/**
 * Native ad events that are posted to the statistics server.
 */
public interface BaseEvent {

    void onADShowed(String uuid, AD ad, Material material, Novel novel, String adPosition);

    void onADClicked(String uuid, AD ad, Material material, Novel novel, String adPosition);
}
