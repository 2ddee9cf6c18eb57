package com.dordetra.util;

import com.raldanix.sdk.Utils.LogUtils;

/**
 * The app's logger: the same d/i/e(tag, msg) as the SDK's LogUtils, under the same log level.
 */
public class QGLog extends LogUtils {
}
