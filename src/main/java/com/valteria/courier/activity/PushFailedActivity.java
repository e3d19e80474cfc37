/*
 * Shows a paged list of push records requested with isSuccess false for the logged-in user, with
 * pull-to-refresh and load-more. initData fetches page 1 and replaces the rows, while initMoreData
 * advances currentNumber and appends the next page, stopping once it passes the totalPages value
 * the server last returned. Both post the same form to queryPushRD with pageSize 10 and type 1,
 * parse the content array into WechatPushRd rows, and change the list on the UI thread. The list
 * is the one passed to MessagePushAdapter, and each change is followed by notifyDataSetChanged.
 */
package com.valteria.courier.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.valteria.courier.BaseActivity;
import com.valteria.courier.R;
import com.valteria.courier.adapter.MessagePushAdapter;
import com.valteria.courier.model.WechatPushRd;
import com.valteria.courier.net.HttpUtils;
import com.valteria.courier.utils.JsonUtil;
import com.valteria.courier.utils.LoginUtil;
import com.valteria.courier.view.TitleLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PushFailedActivity extends BaseActivity {
    private TitleLayout vTitleLayout;
    private TextView vWechatNickTxt;
    private RecyclerView vPushRcv;
    private MessagePushAdapter messagePushAdapter;
    /**
     * 1-based number of the last page requested; 0 until initData runs, reset to 1 by each
     * refresh, and stepped back after a failed load-more so the same page is asked for again.
     */
    private int currentNumber = 0;
    /**
     * Page count from the totalPages field of the latest successful response; load-more stops once
     * currentNumber goes past it.
     */
    private int totlaPage = 1;
    /**
     * Rows shown by the list; they are changed only inside runOnUiThread, each time followed by
     * notifyDataSetChanged.
     */
    private List<WechatPushRd> wechatPushRds = new ArrayList<>();
    private RefreshLayout refreshLayout;
    /**
     * Passed only to the adapter; both requests send type 1 regardless of this value.
     */
    private int type = WechatPushRd.MESSAGE_TYPE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_record);
        initView();
        // The first load shows the loading dialog; pull-to-refresh later calls initData(false)
        // because the header already shows progress.
        initData(true);
    }

    private void initView() {
        vWechatNickTxt = findViewById(R.id.wechat_nick_txt);
        vPushRcv = findViewById(R.id.push_rcv);
        vPushRcv.setLayoutManager(new LinearLayoutManager(context));
        vTitleLayout = findViewById(R.id.title_layout);
        vTitleLayout.setvTitle("失败短信");
        vTitleLayout.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vTitleLayout.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }, "重发");
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initData(false);
                // Schedules the header to close after 10000 ms, marked unsuccessful, so it does
                // not stay open if no answer comes; the request callbacks also call closeRefresh.
                refreshlayout.finishRefresh(10000, false);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                initMoreData();
                // Same 10000 ms fallback for the load-more footer.
                refreshlayout.finishLoadmore(10000, false);
            }
        });
        messagePushAdapter = new MessagePushAdapter(this, wechatPushRds, type);
        vPushRcv.setAdapter(messagePushAdapter);
    }

    private void initMoreData() {
        boolean isLogin = LoginUtil.isLogin(context);
        // Without a login it goes to the login screen and returns before currentNumber is touched,
        // so the page position is unchanged.
        if (!isLogin) {
            jumpLogin();
            return;
        }
        // The page is advanced before the check: with totalPages 3, load-mores ask for pages 2 and
        // 3, the next one makes currentNumber 4, which is over 3, so it shows a tip and sends
        // nothing.
        currentNumber++;
        if (currentNumber > totlaPage) {
            showTip("暂时无更多数据!");
            closeRefresh(refreshLayout, 1);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("pageNumber", "" + currentNumber);
        map.put("pageSize", "10");
        map.put("type", "1");
        // isSuccess is sent as the string false, from Boolean.FALSE.toString().
        map.put("isSuccess", Boolean.FALSE.toString());
        HttpUtils.doPost("https://www.courier.example/scan/messageorder/queryPushRD.shtml", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Stepping back undoes the advance above, so the next load-more requests this page
                // again instead of skipping it.
                currentNumber--;
                closeRefresh(refreshLayout, 1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status or an unsuccessful body leaves the list as it was, steps the
                // page back so the next load-more asks for it again, and closes the footer.
                if (response.isSuccessful()) {
                    final String responseStr = response.body().string();
                    Log.i("GFH", "个人中心响应:" + responseStr);
                    if (JsonUtil.isSuccess(responseStr)) {
                        try {
                            JSONObject obj = new JSONObject(responseStr);
                            // totalPages is read again on every page, so a changed count from the
                            // server moves the stop point.
                            totlaPage = obj.getInt("totalPages");
                            String content = obj.getJSONArray("content").toString();
                            final List<WechatPushRd> list = JSON.parseArray(content, WechatPushRd.class);
                            // The rows are added and notified on the UI thread, which the list
                            // reads them on; this callback runs on the HTTP layer's thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    wechatPushRds.addAll(list);
                                    messagePushAdapter.notifyDataSetChanged();
                                }
                            });
                        } catch (JSONException e) {
                            Log.i("GFH", "e=======" + e.toString());
                            e.printStackTrace();
                        }
                    } else {
                        currentNumber--;
                    }
                } else {
                    currentNumber--;
                }
                response.close();
                closeRefresh(refreshLayout, 1);
            }
        }, context);
    }


    /**
     * Reloads from page 1 and replaces every row on success; on a failure or an unsuccessful body
     * the old rows stay, though currentNumber is already 1.
     */
    private void initData(boolean isNeedLoading) {
        boolean isLogin = LoginUtil.isLogin(context);
        if (!isLogin) {
            jumpLogin();
            return;
        }
        if (isNeedLoading) {
            showLoading();
        }
        // Reset before the request so the next load-more asks for page 2.
        currentNumber = 1;
        Map<String, String> map = new HashMap<>();
        map.put("pageNumber", "" + currentNumber);
        map.put("pageSize", "10");
        map.put("type", "1");
        map.put("isSuccess", Boolean.FALSE.toString());
        HttpUtils.doPost("https://www.courier.example/scan/messageorder/queryPushRD.shtml", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                closeRefresh(refreshLayout, 0);
                dismissLoading();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    final String responseStr = response.body().string();
                    if (JsonUtil.isSuccess(responseStr)) {
                        try {
                            JSONObject obj = new JSONObject(responseStr);
                            totlaPage = obj.getInt("totalPages");
                            String content = obj.getJSONArray("content").toString();
                            final List<WechatPushRd> list = JSON.parseArray(content, WechatPushRd.class);
                            Log.i("GFH", "数组大小===" + list.size());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing first makes a refresh drop rows from pages loaded
                                    // earlier, leaving only page 1.
                                    wechatPushRds.clear();
                                    wechatPushRds.addAll(list);
                                    messagePushAdapter.notifyDataSetChanged();
                                }
                            });
                        } catch (JSONException e) {
                            Log.i("GFH", "e=======" + e.toString());
                            e.printStackTrace();
                        }
                    }
                }
                response.close();
                // Runs after every response, successful or not, so the header and the loading
                // dialog close in each case; onFailure does the same.
                closeRefresh(refreshLayout, 0);
                dismissLoading();
            }
        }, context);
    }

}
