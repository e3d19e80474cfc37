/*
 * Stores objects as fastjson strings in the private "courier_login" preferences and reads them
 * back into a given class. Login state is only whether the "LOGIN_DATA_USER" key exists, and
 * HttpUtils reads the same key for the token.
 */
package com.valteria.courier.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * 登录信息等以 json 存在 SharedPreferences 中
 */
public class LoginUtil {
    private static final String PREFS_NAME = "courier_login";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveData(Context context, Object data, String key) {
        // apply updates memory at once and writes to disk in the background.
        prefs(context).edit().putString(key, JSON.toJSONString(data)).apply();
    }

    public static Object readData(Context context, String key, Class<?> cls) {
        String json = prefs(context).getString(key, null);
        // Returns null for an absent key; the caller casts the result to the class it passed.
        return json == null ? null : JSON.parseObject(json, cls);
    }

    public static boolean isLogin(Context context) {
        return prefs(context).contains("LOGIN_DATA_USER");
    }

    /**
     * 注销：清除登录信息和选中的模板
     */
    public static void clearData(Context context) {
        // Removes every key in courier_login. The send mode in SharedPrefrenceUtil is in another
        // file and is kept.
        prefs(context).edit().clear().apply();
    }

    public static void clearModelData(Context context) {
        prefs(context).edit().remove("MODEL_DATA").apply();
    }
}
