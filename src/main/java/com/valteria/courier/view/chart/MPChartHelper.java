/*
 * Fills bar charts from parallel lists, setting the data and clearing the description text.
 * Neither method calls invalidate.
 */
package com.valteria.courier.view.chart;

import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 柱状图封装
 */
public class MPChartHelper {

    /**
     * 两组柱子并排, 第 i 组的 x 取 xAxisValue 的第 i 个
     */
    public static void setTwoBarChart(BarChart barChart, List<Integer> xAxisValue, List<Float> yAxisValue1,
                                      List<Float> yAxisValue2, String bartilte1, String bartitle2) {
        List<BarEntry> entries1 = new ArrayList<>();
        List<BarEntry> entries2 = new ArrayList<>();
        // The loop follows the x list and adds a bar only where that y list still has a value. A
        // shorter y list therefore just yields fewer bars: 7 x values, 5 in yAxisValue1 and 7 in
        // yAxisValue2 give 5 and 7 bars.
        for (int i = 0; i < xAxisValue.size(); i++) {
            if (i < yAxisValue1.size()) {
                entries1.add(new BarEntry(xAxisValue.get(i), yAxisValue1.get(i)));
            }
            if (i < yAxisValue2.size()) {
                entries2.add(new BarEntry(xAxisValue.get(i), yAxisValue2.get(i)));
            }
        }
        BarDataSet set1 = new BarDataSet(entries1, bartilte1);
        set1.setColor(Color.parseColor("#4caf50"));
        BarDataSet set2 = new BarDataSet(entries2, bartitle2);
        set2.setColor(Color.parseColor("#ff9800"));
        barChart.getDescription().setText("");
        barChart.setData(new BarData(set1, set2));
    }

    /**
     * 单组柱子, x 轴标签取 xAxisValue; descs 由调用方在点击时按下标取
     */
    public static void setBarChart(BarChart barChart, List<String> xAxisValue, List<Float> yAxisValue, String title,
                                   float xAxisTextSize, Integer barColor, List<String> descs) {
        List<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < yAxisValue.size() && i < xAxisValue.size(); i++) {
            // Each bar's x is its index into xAxisValue rather than a real value, and the same
            // list goes to StringAxisValueFormatter for the labels. Pairs past the shorter list
            // are dropped.
            entries.add(new BarEntry(i, yAxisValue.get(i)));
        }
        BarDataSet dataSet = new BarDataSet(entries, title);
        // A null colour leaves the data set's default colour in place.
        if (barColor != null) {
            dataSet.setColor(barColor);
        }
        barChart.getXAxis().setTextSize(xAxisTextSize);
        barChart.getXAxis().setValueFormatter(new StringAxisValueFormatter(xAxisValue));
        barChart.getDescription().setText("");
        barChart.setData(new BarData(dataSet));
    }
}
