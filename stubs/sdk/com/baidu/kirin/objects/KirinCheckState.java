/*
 * Only ALREADY_UP_TO_DATE is ever produced here.
 */
package com.baidu.kirin.objects;

/**
 * Stand-in for the result states of the outside app-update-check SDK (package com.baidu.kirin,
 * not served by any registry): only the states the app reads.
 */
public enum KirinCheckState {
    NEWER_VERSION_FOUND,
    ALREADY_UP_TO_DATE,
    ERROR_CHECK_VERSION
}
