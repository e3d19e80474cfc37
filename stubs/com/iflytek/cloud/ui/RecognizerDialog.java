// Stand-in for the iflytek speech SDK (com.iflytek.cloud.ui), which no registry serves: only the members this app calls;
// a plain dialog (the app never shows it).
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;

import com.iflytek.cloud.InitListener;

public class RecognizerDialog extends Dialog {
    public RecognizerDialog(Context context, InitListener listener) {
        super(context);
    }
}
