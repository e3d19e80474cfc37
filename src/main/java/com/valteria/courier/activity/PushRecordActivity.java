/*
 * Shows a paged list of push records fetched from the server, with pull-to-refresh reloading page
 * 1 and load-more fetching the next page. The int "type" extra picks the title and whether the
 * nickname text is shown, and it is also sent with every request and handed to the adapter. The
 * two request methods share the record list, the page counter and the total page count. OkHttp
 * callbacks update them and post list changes to the UI thread. onCreate must run initView, then
 * initIntent, then initData, because initIntent needs the views and initData's response needs the
 * adapter and type.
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

/**
 * 推送记录
 */
public class PushRecordActivity extends BaseActivity {
    private RecyclerView vPushRcv;
    private MessagePushAdapter messagePushAdapter;
    private TextView vWechatNickTxt;
    private TitleLayout vTitleLayout;
    private RefreshLayout refreshLayout;
    /**
     * Set only in initIntent from the intent extra, defaulting to 0. It is sent to the server as
     * the "type" parameter.
     */
    private int type;
    /**
     * Page most recently requested. It is 0 until initData sets it to 1, initMoreData raises it by
     * one per load-more, and it is lowered again when a load-more fails.
     */
    private int currentNumber=0;
    /**
     * Copied from "totalPages" in each successful response. Starting at 1 means a load-more before
     * any response sees page 2 > 1 and shows the no-more tip.
     */
    private int totlaPage=1;

    /**
     * Backing list passed to the adapter in initIntent. It is only changed inside runOnUiThread,
     * so the adapter never sees it mid-update.
     */
    private List<WechatPushRd> wechatPushRds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_record);
        initView();
        initIntent();
        initData();
    }

    private void initView() {
        vWechatNickTxt = (TextView) findViewById(R.id.wechat_nick_txt);
        vPushRcv = (RecyclerView) findViewById(R.id.push_rcv);
        vPushRcv.setLayoutManager(new LinearLayoutManager(context));
        vTitleLayout = (TitleLayout) findViewById(R.id.title_layout);
        // Placeholder title, always overwritten in initIntent according to type.
        vTitleLayout.setvTitle("短信记录");
        vTitleLayout.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initData();
                // Finishes the header only after a 10000 ms delay, marked as failed. The request
                // callbacks call closeRefresh with 0 for refresh.
                refreshlayout.finishRefresh(10000,false);//传入false表示刷新失败
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                initMoreData();
                // Same delayed failed finish for the footer; load-more callbacks call closeRefresh
                // with 1.
                refreshlayout.finishLoadmore(10000,false);//传入false表示加载失败
            }
        });
    }

    private void initMoreData() {
        boolean isLogin=LoginUtil.isLogin(context);
        if(!isLogin){
            jumpLogin();
        }else{
            // The counter is raised before the request, so the page sent is the next one. With
            // totlaPage 3 and currentNumber 3 it becomes 4, which exceeds 3 and shows the no-more
            // tip without any request.
            currentNumber++;
            if(currentNumber>totlaPage){
                showTip("暂时无更多数据!");
                closeRefresh(refreshLayout,1);
            }else{
                Map<String, String> map = new HashMap<>();
                map.put("pageNumber", currentNumber+"");
                map.put("pageSize", "10");
                map.put("type", type+"");
                HttpUtils.doPost("https://www.courier-api.example/scan/messageorder/queryPushRD.shtml", map, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Rolls the counter back so the next load-more asks for the same page
                        // again.
                        currentNumber--;
                        closeRefresh(refreshLayout,1);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(response.isSuccessful()){
                            // The body can be read only once. It is read here on the OkHttp
                            // background thread.
                            final String responseStr = response.body().string();
                            Log.i("GFH", "个人中心响应:" + responseStr);
                            if(JsonUtil.isSuccess(responseStr)){
                                try {
                                    JSONObject obj=new JSONObject(responseStr);
                                    // Refreshes the page limit from every page, so the last-page
                                    // check follows the server's current count.
                                    totlaPage=obj.getInt("totalPages");
                                    String content =  obj.getJSONArray("content").toString();
                                    final List<WechatPushRd> list = JSON.parseArray(content, WechatPushRd.class);
                                    // OkHttp calls back off the main thread, so appending and
                                    // notifying must be posted to the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            wechatPushRds.addAll(list);
                                            messagePushAdapter.notifyDataSetChanged();
                                        }
                                    });
                                } catch (JSONException e) {
                                    // Parse errors are only logged. The page adds no rows and the
                                    // counter keeps its raised value.
                                    Log.i("GFH","e======="+e.toString());
                                    e.printStackTrace();
                                }

                            }else{
                                // Server reported failure, so the counter is rolled back as in
                                // onFailure.
                                currentNumber--;
                            }
                        }else{
                            currentNumber--;
                        }
                        // Runs on every HTTP outcome, successful or not, so the response is closed
                        // and the footer is released on each path except a thrown exception.
                        response.close();
                        closeRefresh(refreshLayout,1);
                    }
                },context);
            }
        }
    }

    private void initData() {
        boolean isLogin=LoginUtil.isLogin(context);
        if(!isLogin){
            jumpLogin();
        }else{
            // Refresh always restarts from page 1, so a later load-more continues from page 2.
            currentNumber=1;
            Map<String, String> map = new HashMap<>();
            map.put("pageNumber", currentNumber+"");
            map.put("pageSize", "10");
            map.put("type", type+"");
            HttpUtils.doPost("https://www.courier-api.example/scan/messageorder/queryPushRD.shtml", map, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    closeRefresh(refreshLayout,0);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if(response.isSuccessful()){
                        final String responseStr = response.body().string();
                        if(JsonUtil.isSuccess(responseStr)){
                            try {
                                JSONObject obj=new JSONObject(responseStr);
                                totlaPage=obj.getInt("totalPages");
                                String content =  obj.getJSONArray("content").toString();
                                final List<WechatPushRd> list = JSON.parseArray(content, WechatPushRd.class);
                                Log.i("GFH","数组大小==="+list.size());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clearing before addAll replaces the old pages rather
                                        // than appending page 1 again.
                                        wechatPushRds.clear();
                                        wechatPushRds.addAll(list);
                                        messagePushAdapter.notifyDataSetChanged();
                                    }
                                });
                            } catch (JSONException e) {
                                Log.i("GFH","e======="+e.toString());
                                e.printStackTrace();
                            }

                        }
                    }
                    response.close();
                    // Closes the header whether or not the body parsed. A failed business result
                    // leaves the current list unchanged.
                    closeRefresh(refreshLayout,0);
                }
            },context);
        }
    }


    private void initIntent() {
        // A missing extra yields 0, which is treated like the 0 case below.
        type=getIntent().getIntExtra("type",0);
        if(type==0){
            //0表示微信记录,1表示短信记录
            vTitleLayout.setvTitle("微信记录");
            // The nickname text is made visible only for type 0. For other types it keeps its
            // layout visibility.
            vWechatNickTxt.setVisibility(View.VISIBLE);
        }else{
            vTitleLayout.setvTitle("短信记录");
        }
        // The adapter gets the same list instance, so later clear and addAll calls appear after
        // notifyDataSetChanged.
        messagePushAdapter=new MessagePushAdapter(this,wechatPushRds,type);
        vPushRcv.setAdapter(messagePushAdapter);
    }
}
