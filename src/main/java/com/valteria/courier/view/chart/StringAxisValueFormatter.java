/*
 * Labels a chart axis by truncating each value to an int and using it as an index into the given
 * string list.
 */
package com.valteria.courier.view.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

public class StringAxisValueFormatter implements IAxisValueFormatter {
    private List<String> mStrs;
    public StringAxisValueFormatter(List<String> strs) {
        mStrs = strs;
    }
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return mStrs.get((int) value);
    }
}
