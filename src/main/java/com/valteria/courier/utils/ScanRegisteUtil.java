// Stand-in for the hook of a PDA's built-in scan head, a device this machine lacks: it only keeps
// the registered activity so HomeActivity.onDestroy can drop it.
package com.valteria.courier.utils;

import android.app.Activity;

public class ScanRegisteUtil {
    public static Activity expScannerCardUtil;

    public static void registeScan(Activity activity, int scanKey, int triggerKey) {
        expScannerCardUtil = activity;
    }
}
