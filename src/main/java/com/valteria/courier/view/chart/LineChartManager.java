/*
 * Wraps one LineChart. showLineChart replaces its data with one line per y list, while setYAxis
 * and setDescription change the left axis or the description text and then redraw.
 */
package com.valteria.courier.view.chart;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线图封装
 */
public class LineChartManager {
    private final LineChart lineChart;

    public LineChartManager(LineChart lineChart) {
        this.lineChart = lineChart;
    }

    /**
     * 多条折线: 每个 y 列表一条, 按下标取名称和颜色
     */
    public void showLineChart(List<Float> xValues, List<List<Float>> yValues, List<String> names, List<Integer> colours) {
        List<LineDataSet> dataSets = new ArrayList<>();
        for (int i = 0; i < yValues.size(); i++) {
            List<Float> ys = yValues.get(i);
            List<Entry> entries = new ArrayList<>();
            // Points pair x and y by index and stop at the shorter list; with 5 x values and 3 y
            // values, 3 points are made.
            for (int j = 0; j < ys.size() && j < xValues.size(); j++) {
                entries.add(new Entry(xValues.get(j), ys.get(j)));
            }
            // names and colours are indexed by the line's position, so each needs at least as many
            // entries as yValues. This method does not call invalidate itself.
            LineDataSet dataSet = new LineDataSet(entries, names.get(i));
            dataSet.setColor(colours.get(i));
            dataSets.add(dataSet);
        }
        lineChart.setData(new LineData(dataSets));
    }

    /**
     * y 轴范围和标签数
     */
    public void setYAxis(float max, float min, int labelCount) {
        lineChart.getAxisLeft().setAxisMaximum(max);
        lineChart.getAxisLeft().setAxisMinimum(min);
        lineChart.getAxisLeft().setLabelCount(labelCount);
        lineChart.invalidate();
    }

    public void setDescription(String str) {
        lineChart.getDescription().setText(str);
        lineChart.invalidate();
    }
}
