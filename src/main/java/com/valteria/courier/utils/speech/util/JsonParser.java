/*
 * Pulls text out of dictation result JSON: parseIatResult joins the recognised words and
 * parseTransResult reads one translated field.
 */
package com.valteria.courier.utils.speech.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 听写结果解析
 */
public class JsonParser {

    /** 拼接每个 ws 的第一个候选词 cw[0].w */
    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // Only the first candidate of each word is taken. For example, ws
                // [{cw:[{w:"一"}]},{cw:[{w:"三"}]}] gives "一三".
                ret.append(items.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            // On a parse error, the words gathered so far are still returned, so bad input can
            // yield partial text or "".
            e.printStackTrace();
        }
        return ret.toString();
    }

    /** 读取 trans_result.key，没有则返回 "" */
    public static String parseTransResult(String json, String key) {
        try {
            JSONObject trans = new JSONObject(json).optJSONObject("trans_result");
            // optString gives "" for a missing key, so every miss returns "".
            return trans == null ? "" : trans.optString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
