/*
 * A view that starts hidden, becomes visible on show and hides itself again 2000 ms later through
 * a Handler posted delay. Because it is a layout child rather than a system toast, it must sit in
 * a layout to be seen.
 */
package com.valteria.courier.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valteria.courier.R;

public class CustomToast extends RelativeLayout {
    public CustomToast(Context context) {
        super(context);
        initView(context);
    }

    public CustomToast(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public CustomToast(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    private void initView(Context context){
        inflate(context, R.layout.view_toast, this);
        setVisibility(GONE);
    }

    private Handler handler;

    public void show(){
        setVisibility(VISIBLE);
        if (handler == null) {
            // Created on the first show with the looper of the calling thread, which must have
            // one, and reused afterwards so the removal below can reach earlier timers.
            handler = new Handler();
        }
        // A second show within 2000 ms cancels the earlier timer and shows for 2000 ms again.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        },2000);
    }
}
