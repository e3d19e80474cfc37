/*
 * Draws a pill-shaped on/off switch. A tap goes through performClick, which flips isOpen, redraws
 * and notifies ISwitchCallback. open() and close() change the state and redraw without calling the
 * callback, so code can set the switch without triggering its own handler.
 */
package com.valteria.courier.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valteria.courier.R;

/**
 * 开关：点击切换并回调，open()/close() 只设置状态
 */
public class CustomSwitch extends View {
    private boolean isOpen = false;
    private ISwitchCallback iSwitchCallback;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomSwitch(Context context) {
        super(context);
        // Without this, taps would not reach performClick.
        setClickable(true);
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setiSwitchCallback(ISwitchCallback iSwitchCallback) {
        this.iSwitchCallback = iSwitchCallback;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void open() {
        isOpen = true;
        invalidate();
    }

    public void close() {
        isOpen = false;
        invalidate();
    }

    @Override
    public boolean performClick() {
        isOpen = !isOpen;
        invalidate();
        if (iSwitchCallback != null) {
            iSwitchCallback.onSwitch(isOpen);
        }
        // The super call then runs any OnClickListener, after the switch callback.
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // A corner radius of half the height gives round ends; for example, a height of 40 gives r
        // of 20.
        float r = h / 2;
        paint.setColor(isOpen ? getResources().getColor(R.color.home_code_color) : Color.LTGRAY);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), h), r, r, paint);
        paint.setColor(Color.WHITE);
        // A knob radius of r-2 leaves a 2 px rim. With width 100 and r of 20, the knob's centre is
        // at x 80 when open and x 20 when closed.
        canvas.drawCircle(isOpen ? getWidth() - r : r, r, r - 2, paint);
    }

    public interface ISwitchCallback {
        void onSwitch(boolean isOpen);
    }
}
