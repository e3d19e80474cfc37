/*
 * Checks whole strings against regexes, and null always gives false.
 */
package com.valteria.courier.utils;

public class PhoneUtil {

    /**
     * 是否全是数字
     */
    public static boolean isNumber(String s) {
        return s != null && s.matches("\\d+");
    }

    /**
     * 是否手机号：1 开头的 11 位数字
     */
    public static boolean isPhoneFormat(String s) {
        // The pattern must match the full string: a 1 followed by ten more digits. Twelve digits
        // or inner spaces fail.
        return s != null && s.matches("1\\d{10}");
    }
}
