/*
 * Fetches statistics from the server and draws them as charts, picking the layout from the integer
 * "type" intent extra. onCreate must run initView, initIntent and initData in that order: the
 * title view has to exist before initIntent can retitle it, and type has to be read before
 * initData posts it. initData sends the user to login if they are not logged in. Otherwise it
 * parses the response's "content" object into Home on the HTTP callback thread and builds the
 * charts on the UI thread. Type 0 draws a two-series line chart and a grouped bar chart of pushes;
 * any other value draws one bar chart of warehouse entries whose bars open a detail dialog.
 */
package com.valteria.courier.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.valteria.courier.BaseActivity;
import com.valteria.courier.R;
import com.valteria.courier.model.Home;
import com.valteria.courier.model.PushStatics;
import com.valteria.courier.model.WareStatics;
import com.valteria.courier.net.HttpUtils;
import com.valteria.courier.utils.LoginUtil;
import com.valteria.courier.view.TitleLayout;
import com.valteria.courier.view.chart.LineChartManager;
import com.valteria.courier.view.chart.MPChartHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsActivity extends BaseActivity {
    /**
     * Read from the "type" extra, sent to the server as a request parameter and used again in the
     * callback to choose the chart builder.
     */
    private int type;
    private TitleLayout vTitleLayout;

    /**
     * Bar series values, replaced with new lists each time a chart is built.
     */
    private List<Float> yAxisValues1;
    private List<Float> yAxisValues2;
    private List<Integer> xAxisValues;
    private BarChart vBarChat;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statics);
        initView();
        initIntent();
        initData();
    }

    private void initView() {
        vBarChat = (BarChart) findViewById(R.id.bar_chat);
        vTitleLayout = (TitleLayout) findViewById(R.id.title_layout);
        vTitleLayout.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsActivity.this.finish();
            }
        });
        vTitleLayout.setvTitle("推送统计");
    }

    private void initIntent() {
        // Defaults to 0 when the extra is absent, so the title set in initView stays.
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            vTitleLayout.setvTitle("入库统计");
        }
    }

    private void initData() {
        boolean isLogin = LoginUtil.isLogin(context);
        if (!isLogin) {
            jumpLogin();
        } else {
            Map<String, String> map = new HashMap<>();
            // Sent as a decimal string, e.g. 1 becomes "1".
            map.put("type", type + "");
            HttpUtils.doPost("https://www.server.example/scan/home/statics.shtml", map, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Unsuccessful responses skip parsing and draw nothing, but still reach the
                    // close below.
                    if (response.isSuccessful()) {
                        String responseStr = response.body().string();
                        Log.i("GFH", "responseStr======" + responseStr);
                        try {
                            // Only the "content" object is handed to fastjson; if the key is
                            // missing, getJSONObject throws JSONException, which is caught below
                            // and no chart is drawn.
                            String content = new JSONObject(responseStr).getJSONObject("content").toString();
                            final Home home = JSON.parseObject(content, Home.class);
                            // OkHttp delivers callbacks on a background thread, so chart views are
                            // only touched inside runOnUiThread; home is final so the Runnable can
                            // capture it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (type == 0){
                                        // 推送统计
                                        initChart(home);
                                    }else {
                                        // 入库统计
                                        initExpressChart(home);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    response.close();
                }
            }, context);
        }
    }

    /**
     * 推送统计
     */
    private void initChart(final Home home) {
        LineChart lineChart = (LineChart) findViewById(R.id.line_chart);
        LineChartManager lineChartManager = new LineChartManager(lineChart);
        ArrayList<Float> xValues = new ArrayList<>();
        // Seven x positions, 0 through 6, one per point; labels come from dates through the
        // formatter below.
        for (int i = 0; i < 7; i++) {
            xValues.add((float) i);
        }

        List<List<Float>> yValues = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();
        colours.add(Color.GREEN);
        colours.add(context.getResources().getColor(R.color.home_code_color));

        List<String> names = new ArrayList<>();
        names.add("微信推送");
        names.add("短信推送");
        PushStatics pushStatics = home.getPushStatics();
        List<Integer> messagePushes = pushStatics.getMessagePushs();
        List<Integer> wechatPushes = pushStatics.getWechatPushs();
        // The order of yValues must match names and colours: index 0 is the WeChat series in
        // green, index 1 the message series in home_code_color.
        yValues.add(int2Float(wechatPushes));
        yValues.add(int2Float(messagePushes));
        final List<String> dates = pushStatics.getDates();
        lineChartManager.showLineChart(xValues, yValues, names, colours);
        int messagePushesMax = messagePushes == null || messagePushes.isEmpty() ? 0 : Collections.max(messagePushes);
        int wechatPushesMax = wechatPushes == null || wechatPushes.isEmpty() ? 0 : Collections.max(wechatPushes);
        // Takes the larger of the two maxima, e.g. message 12 and WeChat 30 gives 12 - 30 < 0, so
        // yMax is 30; a null or empty list counts as 0.
        float yMax = (messagePushesMax - wechatPushesMax) >= 0 ? messagePushesMax : wechatPushesMax;
        lineChartManager.setYAxis(yMax, 0, 11);
        lineChartManager.setDescription("推送记录");
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                Log.i("GFH", "value===" + value);
                // Positions outside 0 to dates.size() - 1 get an empty label, and fractional ones
                // are truncated. With 3 dates, 1.5 maps to dates.get(1), but 2.5 fails the check
                // because 2 < 2.5.
                if (value < 0 || dates.size() - 1 < value) {
                    return "";
                }
                return dates.get((int) value);
            }
        });
        lineChart.setBorderColor(Color.GRAY);

        xAxisValues = new ArrayList<>();
        yAxisValues1 = new ArrayList<>();
        yAxisValues2 = new ArrayList<>();

        // A null or empty list leaves that bar series empty instead of failing.
        if (wechatPushes != null && wechatPushes.size() > 0) {
            yAxisValues1.addAll(int2Float(wechatPushes));
        }

        if (messagePushes != null && messagePushes.size() > 0) {
            yAxisValues2.addAll(int2Float(messagePushes));
        }


        // The line chart's float x positions are turned back into ints 0 to 6 to serve as the bar
        // chart's x values.
        MPChartHelper.setTwoBarChart(vBarChat, float2int(xValues), yAxisValues1, yAxisValues2, "微信推送", "短信推送");
        vBarChat.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String s = "";
                if (value < 0 || dates.size() - 1 < value) {
                    return s;
                }
                s = dates.get((int) value);
                // Drops the first five characters of the date label, e.g. a ten-character label
                // keeps its last five; labels need at least five characters.
                s = s.substring(5, s.length());
                return s;
            }
        });
    }


    /**
     * 入库统计
     */
    private void initExpressChart(final Home home) {
        // Kept final so the axis formatter and the selection listener can capture wareStatics and
        // dates.
        final WareStatics wareStatics = home.getWareStatics();
        final List<String> dates = wareStatics.getDates();

        yAxisValues1 = new ArrayList<>();


        // A null list gives an empty series; int2Float would also return an empty list for null.
        List<Integer> wares = wareStatics.getWaresExpresses();
        if (wares != null) {
            yAxisValues1.addAll(int2Float(wares));
        }

        for (int i=0;i<wareStatics.getWareDescs().size();i++){
            Log.i("GFH", "========" + wareStatics.getWareDescs().get(i));
        }

        // wareDescs is passed alongside the values, and entry i of it belongs to the bar at x
        // position i.
        MPChartHelper.setBarChart(vBarChat, dates, yAxisValues1, "入库统计", 15f, Color.parseColor("#0d66bf"), wareStatics.getWareDescs());
        vBarChat.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String s = "";
                if (value < 0 || dates.size() - 1 < value) {
                    return s;
                }
                s = dates.get((int) value);
                s = s.substring(5, s.length());
                return s;
            }
        });

        vBarChat.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Log.i("GFH", "" + e.getX());
                // The tapped bar's x value is truncated to an index into wareDescs, so that list
                // must line up one-to-one with the bar positions.
                editSer(wareStatics.getWareDescs().get((int) e.getX()));
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * 查看单号
     */
    private void editSer(String express) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_express_details, null);
        TextView vExpressDetail = (TextView) view.findViewById(R.id.express_detail);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(view);

        // Splits on ";" and rejoins with newlines without a trailing one, e.g. "A;B;C" shows as
        // three lines A, B and C; Java's split drops trailing empty pieces.
        String[] strs = express.split(";");

        String content = "";
        if (strs != null) {
            for (int i = 0; i < strs.length; i++) {
                content += strs[i];
                if (i != strs.length - 1) {
                    content += "\n";
                }
            }
            vExpressDetail.setText(content);
            // A new dialog is built and shown on every tap, using a freshly inflated view.
            builder.show();
        }
    }


    /**
     * Returns a new list and never null; a null input gives an empty list because the loop
     * condition checks ints before every iteration.
     */
    private List<Float> int2Float(List<Integer> ints) {
        List<Float> floats = new ArrayList<>();
        for (int i = 0; ints != null && i < ints.size(); i++) {
            floats.add(Float.valueOf(ints.get(i)));
        }
        return floats;
    }

    /**
     * Each value is truncated toward zero, e.g. 2.9 becomes 2; the input list must be non-null.
     */
    private List<Integer> float2int(List<Float> floats) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < floats.size(); i++) {
            list.add((int) floats.get(i).floatValue());
        }
        return list;
    }

}
