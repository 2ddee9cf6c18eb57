/*
 * Called once by StatUpdateAgent, before checkUpdate returns.
 */
package com.baidu.kirin;

import com.baidu.kirin.objects.KirinCheckState;

import java.util.HashMap;

/**
 * Stand-in for the result listener of the outside app-update-check SDK (package com.baidu.kirin,
 * not served by any registry).
 */
public interface CheckUpdateListener {

    void checkUpdateResponse(KirinCheckState state, HashMap<String, String> info);
}
