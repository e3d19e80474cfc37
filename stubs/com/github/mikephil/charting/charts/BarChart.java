// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

/** Bars grouped per column, one per data set, in the middle 80% of the column. */
public class BarChart extends Chart<BarData> {
    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float getBarWidth() {
        // Sets are grouped automatically in each column's middle 80%; MPAndroidChart takes bar
        // width from BarData and places bars side by side only via groupBars.
        return getColumnWidth() * 0.8f / Math.max(1, getData().getDataSetCount());
    }

    private float getBarLeft(int column, int dataSet) {
        return mContent.left + (column + 0.1f) * getColumnWidth() + dataSet * getBarWidth();
    }

    @Override
    protected void drawData(Canvas canvas) {
        float base = Math.min(mContent.bottom, Math.max(mContent.top, getPixelY(0)));
        for (int s = 0; s < getData().getDataSetCount(); s++) {
            BarDataSet set = getData().getDataSetByIndex(s);
            mPaint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                float top = getPixelY(set.getEntryForIndex(i).getY());
                float left = getBarLeft(i, s);
                canvas.drawRect(left, Math.min(top, base), left + getBarWidth(), Math.max(top, base), mPaint);
            }
        }
    }

    /** A tap selects the bar of the column (and group slot) under it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        // Only a finished tap is handled and every event is consumed; there is no drag or zoom as
        // in MPAndroidChart.
        if (event.getActionMasked() != MotionEvent.ACTION_UP || mSelectionListener == null
                || x < 0 || x > getWidth() || event.getY() < 0 || event.getY() > getHeight()) {
            return true;
        }
        prepare();
        BarData data = getData();
        int column = (int) Math.floor((x - mContent.left) / getColumnWidth());
        if (data == null || data.getDataSetCount() == 0 || column < 0) {
            mSelectionListener.onNothingSelected();
            return true;
        }
        int s = (int) Math.floor((x - getBarLeft(column, 0)) / getBarWidth());
        s = Math.max(0, Math.min(data.getDataSetCount() - 1, s));
        BarDataSet set = data.getDataSetByIndex(s);
        if (column >= set.getEntryCount()) {
            mSelectionListener.onNothingSelected();
        } else {
            BarEntry e = set.getEntryForIndex(column);
            mSelectionListener.onValueSelected(e, new Highlight(e.getX(), e.getY(), s));
        }
        return true;
    }
}
