/*
 * Drives the home tab. Once logged in, it posts to the home endpoint, maps the reply's "content"
 * object onto a Home and, on the UI thread, fills the remaining message and balance counts, draws
 * a line chart and a two-series bar chart of WeChat and SMS pushes per day, and keeps the returned
 * Admin. That Admin decides the next step. With no admin the user is sent to login. With no
 * station type, a two-choice dialog opens, and its confirmation posts the choice and reloads the
 * home data. Otherwise the station type is stored on the application and the server version code
 * is compared with the installed one, which may lead to a download-and-install dialog. Tile taps
 * open record, query, statistics, camera or scan screens, and each resume reloads the data without
 * the loading indicator.
 */
package com.valteria.courier.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.valteria.courier.BaseFragment;
import com.valteria.courier.MainApplication;
import com.valteria.courier.R;
import com.valteria.courier.activity.CameraActivity;
import com.valteria.courier.activity.LoginActivity;
import com.valteria.courier.activity.PushQueryActivity;
import com.valteria.courier.activity.PushRecordActivity;
import com.valteria.courier.activity.ScanChooseActivity;
import com.valteria.courier.activity.StatisticsActivity;
import com.valteria.courier.model.Admin;
import com.valteria.courier.model.AppInfo;
import com.valteria.courier.model.Home;
import com.valteria.courier.net.HttpUtils;
import com.valteria.courier.utils.AppUtil;
import com.valteria.courier.utils.JsonUtil;
import com.valteria.courier.utils.LoginUtil;
import com.valteria.courier.view.chart.LineChartManager;
import com.valteria.courier.view.chart.MPChartHelper;

import java.io.File;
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

public class HomeFragment extends BaseFragment implements View.OnClickListener{
    private LinearLayout vExpressStaticsLayout;
    private LinearLayout vStaticsLayout;
    private ImageView vScanWareImg;
    private TextView vMessageRemainTxt;
    private TextView vAccountRemainTxt;
    private TextView vWareTxt;
    private TextView vConsumTxt;
    private LinearLayout vMessageRecordLayout;
    private LinearLayout vMessageQueryLayout;
    private LinearLayout vWechatRecordLayout;
    private LinearLayout vWechatQueryLayout;
    private View view;
    private AlertDialog dialog;
    private AlertDialog stationDialog;
    private List<Integer> xAxisValues;


    /**
     * Bar values of the WeChat series, rebuilt from the server list on every chart draw; empty
     * when the server sends no list.
     */
    private List<Float> yAxisValues1;

    /**
     * Bar values of the SMS series, built the same way as yAxisValues1.
     */
    private List<Float> yAxisValues2;
    private BarChart barChart1;
    /**
     * Binds the views before initData so the response handler finds its text views, then starts
     * the first load with the loading indicator; onResume runs after this and issues a second load
     * without it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home,container,false);
        initView();
        initData(true);
        return view;
    }

    /**
     * Looks up every widget of the home layout and routes all tile clicks to onClick; barChart1
     * must be bound here because initChart draws into it.
     */
    private void initView() {
        vExpressStaticsLayout = (LinearLayout) view.findViewById(R.id.express_statics_layout);
        vStaticsLayout = (LinearLayout) view.findViewById(R.id.statics_layout);
        vScanWareImg = (ImageView) view.findViewById(R.id.scan_ware_img);
        vMessageRemainTxt = (TextView) view.findViewById(R.id.message_remain_txt);
        vAccountRemainTxt = (TextView) view.findViewById(R.id.account_remain_txt);
        vWareTxt = (TextView) view.findViewById(R.id.ware_txt);
        vConsumTxt = (TextView) view.findViewById(R.id.consum_txt);
        vMessageRecordLayout = (LinearLayout) view.findViewById(R.id.message_record_layout);
        vMessageQueryLayout = (LinearLayout) view.findViewById(R.id.message_query_layout);
        vWechatRecordLayout = (LinearLayout) view.findViewById(R.id.wechat_record_layout);
        vWechatQueryLayout = (LinearLayout) view.findViewById(R.id.wechat_query_layout);

        vWareTxt.setOnClickListener(this);
        vConsumTxt.setOnClickListener(this);
        vMessageRecordLayout.setOnClickListener(this);
        vMessageQueryLayout.setOnClickListener(this);
        vWechatRecordLayout.setOnClickListener(this);
        vWechatQueryLayout.setOnClickListener(this);
        vScanWareImg.setOnClickListener(this);
        vExpressStaticsLayout.setOnClickListener(this);
        barChart1 = (BarChart) view.findViewById(R.id.barChart1);
        vStaticsLayout.setOnClickListener(this);
    }

    /**
     * Admin from the latest home response; null until the first reply arrives or when the server
     * sends none, in which case the scan tile opens its screen without a station type.
     */
    Admin mAdmin = null;

    @Override
    public void onClick(View view) {
        // The "type" extra tells the shared target screens which channel to show: 1 for the SMS
        // record and query tiles, 0 for the WeChat ones; for statistics, 0 comes from
        // statics_layout and 1 from express_statics_layout.
        switch (view.getId()) {
            case R.id.scan_ware_img:
                if (mAdmin != null) {
                    Integer stationTYpe = mAdmin.getStationType();
                    Intent i = new Intent();
                    i.setClass(context, ScanChooseActivity.class);
                    // The station type travels as a string, e.g. 1 becomes "1", and is left out
                    // when the admin has none.
                    if (stationTYpe != null) {
                        i.putExtra("stationType", stationTYpe + "");
                    }
                    context.startActivity(i);
                } else {
                    jumpActivity(ScanChooseActivity.class);
                }
                break;
            case R.id.ware_txt:
                jumpActivity(CameraActivity.class);
                break;
            case R.id.consum_txt:
                jumpActivity(CameraActivity.class);
                break;
            case R.id.message_record_layout:
                jumpActivity(context, PushRecordActivity.class, 1);
                break;
            case R.id.message_query_layout:
                jumpActivity(context, PushQueryActivity.class, 1);
                break;
            case R.id.wechat_record_layout:
                jumpActivity(context, PushRecordActivity.class, 0);
                break;
            case R.id.wechat_query_layout:
                jumpActivity(context, PushQueryActivity.class, 0);
                break;
            case R.id.statics_layout:
                jumpActivity(context, StatisticsActivity.class, 0);
                break;
            case R.id.express_statics_layout:
                jumpActivity(context, StatisticsActivity.class, 1);
                break;
        }
    }

    /**
     * Unlike the inherited jumpActivity(Class), this variant adds an int "type" extra for the
     * target activity to read.
     */
    private void jumpActivity(Context context, Class<?> cls, int type) {
        Intent i = new Intent();
        i.setClass(context, cls);
        i.putExtra("type", type);
        context.startActivity(i);
    }

    /**
     * Draws both charts from one Home. The x positions are fixed at 0 to 6, so seven slots are
     * plotted whatever the number of days, and the formatters below map each position back to the
     * day label at the same index in home.getDays().
     */
    private void initChart(Home home) {
        LineChart lineChart = (LineChart) view.findViewById(R.id.line_chart);
        final LineChartManager lineChartManager = new LineChartManager(lineChart);
        final ArrayList<Float> xValues = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            xValues.add((float) i);
        }
        final List<List<Float>> yValues = new ArrayList<>();
        // Colours and names are matched to yValues by index, so the WeChat series (added first) is
        // green and carries the WeChat name, and the SMS series gets home_code_color; reordering
        // one list without the others mislabels the lines.
        List<Integer> colours = new ArrayList<>();
        colours.add(Color.GREEN);
        colours.add(context.getResources().getColor(R.color.home_code_color));
        List<String> names = new ArrayList<>();
        names.add("微信推送");
        names.add("短信推送");
        List<Integer> messagePushes = home.getMessagePushs();
        List<Integer> wechatPushes = home.getWechatPushs();
        yValues.add(int2Float(wechatPushes));
        yValues.add(int2Float(messagePushes));

        final List<String> dates = home.getDays();
        lineChartManager.showLineChart(xValues, yValues, names, colours);
        // A null or empty series counts as maximum 0, and the larger of the two maxima becomes the
        // top of the y axis, e.g. SMS max 40 and WeChat max 25 give 40 - 25 = 15 >= 0, so 40 is
        // used.
        int messagePushesMax = messagePushes == null || messagePushes.isEmpty() ? 0 : Collections.max(messagePushes);
        int wechatPushesMax = wechatPushes == null || wechatPushes.isEmpty() ? 0 : Collections.max(wechatPushes);
        lineChartManager.setYAxis(messagePushesMax - wechatPushesMax >= 0 ? messagePushesMax : wechatPushesMax, 0f, 11);
        lineChartManager.setDescription("推送记录");
        lineChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Positions without a matching day get an empty label: with seven days, value 6
                // reads dates.get(6) while 7 or -1 give ""; fractional positions are truncated by
                // the cast, so 2.5 reads index 2.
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
        if (wechatPushes != null && wechatPushes.size() > 0) {
            yAxisValues1.addAll(int2Float(wechatPushes));
        }

        if (messagePushes != null && messagePushes.size() > 0) {
            yAxisValues2.addAll(int2Float(messagePushes));
        }

        // The x positions are turned back into the integers 0 to 6 for the bar helper, and the two
        // series go in the same WeChat-then-SMS order as the line chart.
        MPChartHelper.setTwoBarChart(barChart1, float2int(xValues), yAxisValues1, yAxisValues2, "微信推送", "短信推送");

        barChart1.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String s = "";
                // Bar labels use the same bounds check as the line chart but drop the first five
                // characters of the day string, e.g. a ten-character label keeps its last five.
                if (value >= 0 && dates.size() - 1 >= value) {
                    s = dates.get((int) value);
                    s = s.substring(5, s.length());
                }
                return s;
            }
        });
    }

    /**
     * A null input yields an empty list rather than null, so callers can add or plot the result
     * without checks; each value is widened, e.g. 12 becomes 12.0f.
     */
    private List<Float> int2Float(List<Integer> ints) {
        List<Float> floats = new ArrayList<>();
        for (int i = 0; ints != null && i < ints.size(); i++) {
            floats.add((float) ints.get(i));
        }
        return floats;
    }

    /**
     * Truncates each value toward zero with intValue, e.g. 3.0f becomes 3 and 2.9f becomes 2.
     */
    private List<Integer> float2int(List<Float> floats) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < floats.size(); i++) {
            list.add(floats.get(i).intValue());
        }
        return list;
    }

    /**
     * Does nothing when not logged in. The reply arrives on a background thread, so every view
     * change is posted with runOnUiThread; isNeedLoading only controls whether the loading
     * indicator is shown first, and dismissLoading is called on failure and after each handled
     * response.
     */
    private void initData(final boolean isNeedLoading) {
        boolean isLogin = LoginUtil.isLogin(context);
        if (isLogin) {
            if (isNeedLoading) {
                showLoading();
            }
            // An empty parameter map is sent; the server identifies the data without request
            // fields here.
            Map<String,String> map = new HashMap<>();
            HttpUtils.doPost("https://www.service.example/scan/home/home.shtml", map, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    dismissLoading();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseStr = response.body().string();
                        Log.i("GFH", "responseStr====" + responseStr);
                        try {
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // Only the "content" object is mapped onto Home; a reply without it
                            // throws JSONException, which is printed and leaves the screen as it
                            // was.
                            String content = jsonObject.getJSONObject("content").toString();
                            final Home home = JSON.parseObject(content, Home.class);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    vMessageRemainTxt.setText("" + home.getBankSystem().getMessages());
                                    vAccountRemainTxt.setText("" + home.getBankSystem().getMoney());
                                    initChart(home);
                                    // The admin is stored before branching so the scan tile sees
                                    // it; login, station choice and the update check exclude each
                                    // other, so the update prompt only appears once a station type
                                    // is known.
                                    Admin admin = home.getAdmin();
                                    mAdmin = admin;
                                    if (admin == null) {
                                        jumpActivity(LoginActivity.class);
                                    } else if (admin.getStationType() == null) {
                                        chooseStationType();
                                    } else {
                                        // The type is kept as a string on the application
                                        // instance, e.g. 0 becomes "0".
                                        MainApplication.getInstance().setStationType(admin.getStationType() + "");
                                        doAppUpdate(home.getAppInfo());
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The response is closed and the indicator dismissed whether or not the reply
                    // was successful or parsed.
                    response.close();
                    dismissLoading();
                }
            },context);
        }
    }

    /**
     * Offers an update only when the server version code is greater than the installed one, which
     * is parsed from the string AppUtil returns: server 12 and local 10 give 2 > 0 and show the
     * dialog, while equal codes give 0 and nothing happens; a null AppInfo is skipped.
     */
    private void doAppUpdate(AppInfo appInfo) {
        if (appInfo != null && appInfo.getVersionCode() - Integer.parseInt(AppUtil.getVersionCode(context)) > 0) {
            showDownload(appInfo);
        }
    }

    /**
     * Reuses the edit dialog's layout with its text field hidden and a progress text shown once
     * downloading starts. The dialog field keeps the first dialog ever built, so later calls only
     * re-show it when hidden; it ignores back and outside touches, leaving the two buttons as the
     * only way out.
     */
    private void showDownload(final AppInfo appInfo) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_edit_ser, null);
        final EditText vSerEdit = (EditText) view.findViewById(R.id.ser_edit);
        final TextView vProgressTxt = (TextView) view.findViewById(R.id.progress_txt);
        vSerEdit.setVisibility(View.GONE);
        final Button vSureBtn = (Button) view.findViewById(R.id.sure_btn);
        Button vCancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        vCancelBtn.setVisibility(View.VISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本" + appInfo.getVersionName() + "，是否现在更新?")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(view);
        builder.setCancelable(false);
        if (dialog == null) {
            dialog = builder.show();
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        dialog.setCanceledOnTouchOutside(false);
        vSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vProgressTxt.setVisibility(View.VISIBLE);
                // The package is saved under the app's external files directory as swhj.apk; the
                // progress and success callbacks are posted back to the UI thread before touching
                // views.
                HttpUtils.downFile(appInfo.getUrl(), context.getExternalFilesDir(null).getAbsolutePath() + File.separator, "swhj.apk", new HttpUtils.IDownLoadListener() {
                    @Override
                    public void onDownloadProgress(final int progress) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        vProgressTxt.setText("正在下载:" + progress + "%");
                        // The confirm button stops responding once progress is reported, so a
                        // second tap cannot start another download.
                        vSureBtn.setClickable(false);
                            }
                        });
                    }

                    @Override
                    public void onDownloadSuccess(final String filePath) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                  try {
                                       //跳转到安装
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        Uri uri = Uri.fromFile(new File(filePath));
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            // 7.0 起安装包经 FileProvider 以 content 地址交给安装程序
                                            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
                                        }
                                        // The dialog is closed before the installer starts; below
                                        // Android N the plain file uri built above is used
                                        // unchanged.
                                        dialog.cancel();
                                        dialog.dismiss();
                                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        // Any failure while building the uri or starting the
                                        // installer is shown as a tip with the exception text.
                                        showTip("安装路径解析出错!" + e.toString());
                                    }
                            }
                        });
                    }


                });
            }
        });
        // Cancel only closes the dialog; the prompt can return on a later load, because
        // doAppUpdate runs on every resume that finds a newer version.
        vCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
    }

    /**
     * From Android O on, it opens the installer when the app may request package installs and
     * otherwise asks for that permission; on older versions it does nothing.
     */
    private void checkIsAndroidO(Context context, String filePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (context.getPackageManager().canRequestPackageInstalls()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
                startActivity(intent);
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.REQUEST_INSTALL_PACKAGES}, 0);
            }
        }
    }

    /**
     * Station choice pending in the dialog: "" until a tile is tapped, then "0" for mobile_txt or
     * "1" for mobile_code_txt, with the last tap winning.
     */
    private String stationType = "";

    /**
     * Builds stationDialog once and re-shows it on later calls, but inflates a new view each time,
     * so the listeners below are attached to that fresh view; the dialog ignores back and outside
     * touches.
     */
    private void chooseStationType() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_type, null);
        EditText text = (EditText) view.findViewById(R.id.ser_edit);
        final TextView vMobileTxt = (TextView) view.findViewById(R.id.mobile_txt);
        final TextView vMobileCodeTxt = (TextView) view.findViewById(R.id.mobile_code_txt);
        final Button vSureBtn = (Button) view.findViewById(R.id.sure_btn);
        if (stationDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle("请选择站点模式")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setView(view);
            builder.setCancelable(false);
            stationDialog = builder.show();
        } else {
            stationDialog.show();
        }
        stationDialog.setCanceledOnTouchOutside(false);
        vMobileTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped tile is highlighted and the other reset, so only one looks selected.
                vMobileTxt.setBackgroundResource(R.drawable.station_type_choose);
                vMobileCodeTxt.setBackgroundResource(R.drawable.station_type);
                vMobileTxt.setTextColor(Color.WHITE);
                vMobileCodeTxt.setTextColor(Color.BLACK);
                stationType = "0";
            }
        });
        vMobileCodeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vMobileCodeTxt.setBackgroundResource(R.drawable.station_type_choose);
                vMobileTxt.setBackgroundResource(R.drawable.station_type);
                stationType = "1";
                vMobileCodeTxt.setTextColor(Color.WHITE);
                vMobileTxt.setTextColor(Color.BLACK);
            }
        });
        vSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming without a pick shows a tip and keeps the dialog open.
                if (TextUtils.isEmpty(stationType)) {
                    showTip("请选择站点模式");
                    return;
                }
                sendStationReq();
            }
        });
    }

    /**
     * Posts the chosen type under "type". On any successful HTTP reply the dialog closes before
     * the body is checked; JsonUtil.isSuccess then selects either a success tip plus a quiet
     * reload, which fetches the admin again and moves on to the update check, or a failure tip. A
     * network failure only hides the indicator and leaves the dialog open for another try.
     */
    private void sendStationReq() {
        boolean isLogin = LoginUtil.isLogin(context);
        if (isLogin) {
            showLoading();
            Map<String, String> map = new HashMap<>();
            map.put("type", stationType);
            HttpUtils.doPost("https://www.service.example/scan/home/updateStationType.shtml", map, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    dismissLoading();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stationDialog.dismiss();
                                stationDialog.cancel();
                            }
                        });
                        String responseStr = response.body().string();
                        if (JsonUtil.isSuccess(responseStr)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showTip("修改成功!");
                                    initData(false);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showTip("修改失败!");
                                }
                            });
                        }
                    }
                    dismissLoading();
                }
            }, context);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData(false);
    }
}
