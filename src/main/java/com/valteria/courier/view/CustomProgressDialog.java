/*
 * Dialog that shows a spinner and a message. The layout is set in the constructor, and the dialog
 * starts non-cancelable.
 */
package com.valteria.courier.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.valteria.courier.R;

/**
 * 加载框：转圈和标题
 */
public class CustomProgressDialog extends Dialog {
    private TextView vLoadingTxt;

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_custom_progress);
        vLoadingTxt = (TextView) findViewById(R.id.loading_txt);
        // By default, neither the back key nor an outside touch closes the dialog; setParam(true)
        // allows both.
        setParam(false);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overridden so the text appears in the layout's loading label instead of a window title.
        vLoadingTxt.setText(title);
    }

    /**
     * 是否允许返回键和点外部关闭
     */
    public void setParam(boolean cancelable) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }
}
