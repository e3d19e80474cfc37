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
        // Starts hidden, so it appears only after show.
        setVisibility(GONE);
    }

    public void show(){
        setVisibility(VISIBLE);
        // The Handler binds to the calling thread's looper, so show must be called on a looper
        // thread such as the UI thread.
        Handler handler = new Handler();
        // Earlier timers are not cancelled, so a second show within 2000 ms is hidden by the first
        // call's timer.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        },2000);
    }
}
