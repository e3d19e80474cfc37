/*
 * Shows a paged list of charge orders from the server, where a pull-down reloads page one and a
 * pull-up appends the next page. initData resets the page counter and replaces the list, while
 * initMoreData advances the counter and appends. Both post pageNumber with a pageSize of 10, read
 * totalPages and the content array from the JSON reply, and pass the parsed MessageOrder items to
 * the UI thread. There, the shared consumRecords list behind the adapter is changed and the
 * adapter is notified.
 */
package com.valteria.courier.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.valteria.courier.BaseFragment;
import com.valteria.courier.R;
import com.valteria.courier.adapter.ConsumAdapter;
import com.valteria.courier.model.MessageOrder;
import com.valteria.courier.net.HttpUtils;
import com.valteria.courier.utils.LoginUtil;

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
 * 充值记录的底层布局
 */
public class ConsumFragment extends BaseFragment {

    private View view;
    private RefreshLayout refreshLayout;
    private RecyclerView vConsumRcv;
    private ConsumAdapter consumAdapter;
    /**
     * Handed to the adapter when it is built; it is changed only inside runOnUiThread blocks, each
     * followed by notifyDataSetChanged.
     */
    List<MessageOrder> consumRecords = new ArrayList<>();
    private int currentNumber = 1;//默认赋初值为1，下拉的时候直接初始化
    /**
     * Set from totalPages by each successful reply. It starts at 1, so a pull-up before any reply
     * makes currentNumber 2, which is greater than 1, and no request is sent.
     */
    private int totlaPage = 1;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_consum, container, false);
        initView();
        // Loads the first page on creation, without waiting for a pull-down.
        initData();
        return view;
    }

    private void initView(){

        consumAdapter = new ConsumAdapter(context, consumRecords);
        vConsumRcv = (RecyclerView) view.findViewById(R.id.consum_rcv);
        vConsumRcv.setLayoutManager(new LinearLayoutManager(context));
        vConsumRcv.setAdapter(consumAdapter);
        vConsumRcv.setItemAnimator(new DefaultItemAnimator());
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initData();
                // Ends the indicator after 10000 ms, marked as failed; a successful reply calls
                // closeRefresh before that.
                refreshlayout.finishRefresh(10000,false);
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                initMoreData();
                refreshlayout.finishLoadmore(10000,false);//传入false表示加载失败
            }
        });

    }

    private void initMoreData() {
        LoginUtil.isLogin(context);
        // The counter moves before the check. For example, with totlaPage 3 and currentNumber 3, a
        // pull-up gives 4 > 3, so the tip shows and no request is made.
        currentNumber++;
        if (currentNumber > totlaPage){
            showTip("暂时无更多数据!");
            closeRefresh(refreshLayout,1);
        }else {
            Map<String, String> map = new HashMap<>();
            map.put("pageNumber", "" + currentNumber);
            map.put("pageSize", "10");
            HttpUtils.doPost("https://www.courier.example/scan/messageorder/queryChargeOrder.shtml", map, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Steps the counter back so the next pull-up asks for the same page again.
                    currentNumber--;
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // This runs only for a successful status; otherwise the indicator waits
                        // for the 10000 ms timeout.
                        closeRefresh(refreshLayout,1);
                        String responseStr = response.body().string();
                        Log.i("GFH", "充值响应:" + responseStr);
                        try {
                            JSONObject obj = new JSONObject(responseStr);
                            // Each reply overwrites the total, so later pull-ups are bounded by
                            // the server's latest page count.
                            totlaPage = obj.getInt("totalPages");
                            String content = obj.getJSONArray("content").toString();
                            // Parsing happens on the callback thread; only the list change moves
                            // to the UI thread.
                            final List<MessageOrder> list = JSON.parseArray(content, MessageOrder.class);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Appends, so the rows of the new page follow those already
                                    // shown.
                                    consumRecords.addAll(list);
                                    consumAdapter.notifyDataSetChanged();
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs for both successful and unsuccessful statuses, releasing the response
                    // either way.
                    response.close();
                }
            }, context);

        }
    }

    private void initData(){
        LoginUtil.isLogin(context);
        // Resets to 1 so that the next pull-up asks for page 2.
        currentNumber = 1;
        Map<String, String> map = new HashMap<>();
        map.put("pageNumber", "" + currentNumber);
        map.put("pageSize", "10");
        HttpUtils.doPost("https://www.courier.example/scan/messageorder/queryChargeOrder.shtml", map, new Callback() {
            // A failure leaves the list and the counter unchanged; the indicator ends through the
            // 10000 ms timeout.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    // This passes 0 where the load-more path passes 1.
                    closeRefresh(refreshLayout,0);
                    String responseStr = response.body().string();
                    Log.i("GFH","充值响应:"+responseStr);
                    try {
                        JSONObject obj = new JSONObject(responseStr);
                        totlaPage = obj.getInt("totalPages");
                        String content = obj.getJSONArray("content").toString();
                        final List<MessageOrder> list = JSON.parseArray(content, MessageOrder.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing before addAll makes a refresh replace the rows instead
                                // of duplicating page one.
                                consumRecords.clear();
                                consumRecords.addAll(list);
                                consumAdapter.notifyDataSetChanged();
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                response.close();
            }
        },context);
    }
}
