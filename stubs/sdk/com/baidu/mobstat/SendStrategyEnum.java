/*
 * Only passed to setSendLogStrategy, which ignores it.
 */
package com.baidu.mobstat;

/**
 * Stand-in for the Baidu mobile statistics SDK's send-strategy enum (no registry serves the SDK):
 * only the value the app uses.
 */
public enum SendStrategyEnum {
    APP_START
}
