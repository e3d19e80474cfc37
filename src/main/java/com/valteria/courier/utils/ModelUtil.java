/*
 * Converts push template text between on-screen placeholders and server placeholders, and counts
 * the length a filled template will have. SCREEN, SERVER and FILLED are parallel arrays: index i
 * pairs a screen placeholder with its server form and its filled length. All three must stay the
 * same size and order.
 */
package com.valteria.courier.utils;

/**
 * 推送模板的占位符：界面上是 {序列号} {快递公司} {货架号}，服务器上是 ${code} ${express} ${shelf}
 */
public class ModelUtil {
    /**
     * 一条短信的字数
     */
    private static final int MAX_CODES = 70;
    private static final String[] SCREEN = {"{序列号}", "{快递公司}", "{货架号}"};
    private static final String[] SERVER = {"${code}", "${express}", "${shelf}"};
    /**
     * 发送时各占位符按填入内容的字数计
     */
    private static final int[] FILLED = {8, 4, 4};

    /**
     * 模板输入框的字数上限
     */
    public static int factCodes() {
        return MAX_CODES;
    }

    /**
     * 发送时的字数：占位符按填入内容计
     */
    public static int addCode(String text) {
        // Starts from the raw length, then for each placeholder occurrence replaces its own length
        // with the filled length. For example, "取件{序列号}" is 2+5=7 characters and counts as
        // 7+8-5=10. Each "{快递公司}" counts as 4 instead of 6.
        int count = text.length();
        for (int i = 0; i < SCREEN.length; i++) {
            int from = text.indexOf(SCREEN[i]);
            while (from != -1) {
                count += FILLED[i] - SCREEN[i].length();
                // The next search starts after the current match, so each occurrence is counted
                // once.
                from = text.indexOf(SCREEN[i], from + SCREEN[i].length());
            }
        }
        return count;
    }

    /**
     * 界面上的占位符换成服务器的
     */
    public static String doModelContent(String text) {
        for (int i = 0; i < SCREEN.length; i++) {
            // String.replace changes every occurrence, not only the first.
            text = text.replace(SCREEN[i], SERVER[i]);
        }
        return text;
    }

    /**
     * 服务器的占位符换回界面上的
     */
    public static String doModelContentTrans(String text) {
        for (int i = 0; i < SERVER.length; i++) {
            text = text.replace(SERVER[i], SCREEN[i]);
        }
        return text;
    }
}
