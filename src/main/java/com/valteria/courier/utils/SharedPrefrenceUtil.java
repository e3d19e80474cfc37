/*
 * Saves and reads the send mode in its own "courier_setting" preferences and returns "SEND_NOW"
 * until a value is saved. LoginUtil.clearData works on a different file, so logging out keeps this
 * choice.
 */
package com.valteria.courier.utils;

import android.content.Context;

/**
 * 发送方式：SEND_NOW 逐条发送，SEND_TEN 10条组合发送
 */
public class SharedPrefrenceUtil {
    private static final String PREFS_NAME = "courier_setting";
    private static final String PUSH_TYPE = "PUSH_TYPE";

    public static String getPushType(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PUSH_TYPE, "SEND_NOW");
    }

    public static void savePushType(String value, Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(PUSH_TYPE, value).apply();
    }
}
