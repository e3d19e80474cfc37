/*
 * Reads fields from a server response string and parses it again on each call. isSuccess and
 * getMsg never throw: bad JSON gives false or "".
 */
package com.valteria.courier.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器响应：{"code":"success"|"error","msg":"...","content":...}
 */
public class JsonUtil {

    public static boolean isSuccess(String responseStr) {
        try {
            // A missing code gives "" from optString, which counts as failure just as "error"
            // does.
            return "success".equals(new JSONObject(responseStr).optString("code"));
        } catch (JSONException e) {
            return false;
        }
    }

    public static String getMsg(String responseStr) {
        try {
            return new JSONObject(responseStr).optString("msg");
        } catch (JSONException e) {
            return "";
        }
    }

    public static String getContent(String responseStr) throws JSONException {
        // Throws JSONException when content is absent or the text is not JSON. A nested object or
        // array comes back as its JSON text.
        return new JSONObject(responseStr).get("content").toString();
    }
}
