// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.Locale;

/** Keeps the data and axes and draws labels, legend and description; subclasses draw the values. */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The plot area, set by prepare(). Column i spans left + i * getColumnWidth(). */
    protected final RectF mContent = new RectF();
    protected OnChartValueSelectedListener mSelectionListener;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final Description mDescription = new Description();
    private T mData;
    private int mBorderColor;
    private float mMinY;
    private float mMaxY;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    /** One column per entry of the longest data set. */
    protected int getColumnCount() {
        int n = 0;
        if (mData != null) {
            for (DataSet<? extends Entry> set : mData.getDataSets()) {
                n = Math.max(n, set.getEntryCount());
            }
        }
        return n;
    }

    protected float getColumnWidth() {
        return mContent.width() / Math.max(1, getColumnCount());
    }

    protected float getPixelY(float y) {
        return mContent.bottom - (y - mMinY) / (mMaxY - mMinY) * mContent.height();
    }

    protected float getTextPx() {
        return mXAxis.getTextSize() * getResources().getDisplayMetrics().density;
    }

    /** Sets the plot area and the y range (the left axis limits when set, else the data and 0). */
    protected void prepare() {
        float text = getTextPx();
        mContent.set(text * 4, text * 2, getWidth() - text, getHeight() - text * 2);
        float min = 0;
        float max = 0;
        if (mData != null) {
            for (DataSet<? extends Entry> set : mData.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    min = Math.min(min, set.getEntryForIndex(i).getY());
                    max = Math.max(max, set.getEntryForIndex(i).getY());
                }
            }
        }
        if (!Float.isNaN(mAxisLeft.getAxisMinimum())) {
            min = mAxisLeft.getAxisMinimum();
        }
        if (!Float.isNaN(mAxisLeft.getAxisMaximum())) {
            max = mAxisLeft.getAxisMaximum();
        }
        mMinY = min;
        mMaxY = max > min ? max : min + 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        prepare();
        float text = getTextPx();
        mPaint.setTextSize(text);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        int labels = mAxisLeft.getLabelCount();
        for (int i = 0; i < labels; i++) {
            float v = mMinY + (mMaxY - mMinY) * i / Math.max(1, labels - 1);
            String label = v == Math.round(v) ? String.valueOf(Math.round(v)) : String.format(Locale.US, "%.1f", v);
            canvas.drawText(label, mContent.left - text / 2, getPixelY(v) + text / 3, mPaint);
        }
        // Description text defaults to empty in this stub, so nothing shows until it is set;
        // MPAndroidChart's default description is Description Label.
        if (mDescription.getText() != null) {
            canvas.drawText(mDescription.getText(), mContent.right, text * 1.5f, mPaint);
        }
        mPaint.setTextAlign(Paint.Align.CENTER);
        IAxisValueFormatter f = mXAxis.getValueFormatter();
        for (int i = 0; i < getColumnCount(); i++) {
            String label = f == null ? String.valueOf(i) : f.getFormattedValue(i, mXAxis);
            canvas.drawText(label, mContent.left + (i + 0.5f) * getColumnWidth(), mContent.bottom + text * 1.5f, mPaint);
        }
        // 图例: 色块 + 名称
        mPaint.setTextAlign(Paint.Align.LEFT);
        float x = mContent.left;
        if (mData != null) {
            for (DataSet<? extends Entry> set : mData.getDataSets()) {
                String label = set.getLabel() == null ? "" : set.getLabel();
                mPaint.setColor(set.getColor());
                canvas.drawRect(x, text * 0.6f, x + text, text * 1.6f, mPaint);
                mPaint.setColor(Color.DKGRAY);
                canvas.drawText(label, x + text * 1.3f, text * 1.5f, mPaint);
                x += text * 2.5f + mPaint.measureText(label);
            }
        }
        // Any non-zero border colour draws the border here; in MPAndroidChart borders appear only
        // after setDrawBorders(true).
        if (mBorderColor != 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
            mPaint.setColor(mBorderColor);
            canvas.drawRect(mContent, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
        }
        // Without data the axes, labels and border are still drawn; MPAndroidChart instead shows
        // only its no-data text.
        if (mData != null) {
            drawData(canvas);
        }
    }

    protected abstract void drawData(Canvas canvas);
}
