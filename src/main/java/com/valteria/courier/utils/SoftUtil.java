/*
 * Hides the soft keyboard for the window the given view belongs to.
 */
package com.valteria.courier.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftUtil {

    /**
     * 隐藏软键盘
     */
    public static void hideSoft(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view only supplies the window token; it does not need to be the focused field.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
