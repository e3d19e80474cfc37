/*
 * Shows a paged list of push records of one type in a pull-to-refresh RecyclerView. initData loads
 * page 1 and replaces the list, while initMoreData, fired by load-more, asks for the next page and
 * appends it. Both post pageNumber, pageSize 10 and type, and both store the reply's totalPages in
 * totlaPage, which initMoreData checks before sending. The record list is shared with PushAdapter,
 * so it is changed only on the UI thread and followed by notifyDataSetChanged. setType has to be
 * called before the view is created, because onCreateView already sends the first request with the
 * current type.
 */
package com.valteria.courier.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.valteria.courier.adapter.PushAdapter;
import com.valteria.courier.model.WechatPushRd;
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

public class PushFragment extends BaseFragment
{
    private View view;
    private RecyclerView vPushRcv;
    /**
     * The same list instance the adapter displays; it is cleared and refilled in place and never
     * replaced, so the adapter always sees the current data.
     */
    private List<WechatPushRd> wechatPushRds = new ArrayList<>();
    private PushAdapter pushAdapter;
    private RefreshLayout refreshLayout;
    /**
     * 1-based number of the last page requested; initData resets it to 1 and initMoreData moves it
     * forward.
     */
    private int currentNumber = 1;
    /**
     * Page count from the last reply; it starts at 1, so a load-more before any reply stops at
     * once (1 becomes 2, and 2 > 1).
     */
    private int totlaPage = 1;
    private int type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_push,container,false);
        initView();
        initData();
        return view;
    }
    public void setType(int type)
    {
        this.type = type;
    }

    private void initView()
    {
        vPushRcv = (RecyclerView) view.findViewById(R.id.push_rcv);
        vPushRcv.setLayoutManager(new LinearLayoutManager(context));
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initData();
                // Schedules the header to close as unsuccessful after 10000 ms, so the indicator
                // cannot stay open when no reply arrives.
                refreshlayout.finishRefresh(10000,false);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                initMoreData();
                refreshlayout.finishLoadmore(10000,false);
            }
        });
        pushAdapter = new PushAdapter(context,wechatPushRds);
        vPushRcv.setAdapter(pushAdapter);
    }

    private void initMoreData()
    {
        LoginUtil.isLogin(context);
        // The page number is advanced before the check and is not restored when it passes the end.
        // With totlaPage 3 and currentNumber 3 it becomes 4, the tip is shown and no request goes
        // out. Further load-more attempts end the same way until initData resets it to 1.
        currentNumber ++ ;
        if(currentNumber > totlaPage)
        {
            showTip("暂时无更多数据!");
            closeRefresh(refreshLayout,1);
            return;
        }
        Map<String,String> map = new HashMap<>();
        map.put("pageNumber",currentNumber+"");
        map.put("pageSize","10");
        map.put("type",type+"");
        HttpUtils.doPost("https://www.courier-server.example/scan/messageorder/queryPushRD.shtml", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e)
            {
                // Rolls the page number back so the next load-more asks for the same page again.
                currentNumber--;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                if(response.isSuccessful())
                {
                    closeRefresh(refreshLayout,1);
                    final String responseStr = response.body().string();
                    Log.i("GFH","充值响应:"+responseStr);
                    try {
                        JSONObject obj = new JSONObject(responseStr);
                        // The page count is refreshed on every reply, so a changed total is used
                        // by the next load-more check.
                        totlaPage = obj.getInt("totalPages");
                        String content = obj.getJSONArray("content").toString();
                        Log.i("GFH","content======"+content);
                        final List<WechatPushRd> list = JSON.parseArray(content, WechatPushRd.class);
                        Log.i("GFH","sizi====="+list.size());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Appends without clearing, so pages pile up in the order their
                                // replies arrive.
                                wechatPushRds.addAll(list);
                                pushAdapter.notifyDataSetChanged();
                            }
                        });
                    } catch (JSONException e) {
                        Log.e("GFH","e==========="+e.toString());
                        e.printStackTrace();
                    }

                }
            }
        },context);
    }

    private void initData()
    {
        LoginUtil.isLogin(context);
        // Resetting to page 1 lets a pull-to-refresh restart paging after load-more has gone past
        // the last page.
        currentNumber = 1;
        Map<String,String> map = new HashMap<>();
        map.put("pageNumber",currentNumber+"");
        map.put("pageSize","10");
        map.put("type",type+"");
        HttpUtils.doPost("https://www.courier-server.example/scan/messageorder/queryPushRD.shtml", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e)
            {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                if(response.isSuccessful())
                {
                    closeRefresh(refreshLayout,0);
                    final String responseStr = response.body().string();
                    Log.i("GFH","推送响应:"+responseStr);
                    try {
                        JSONObject obj = new JSONObject(responseStr);
                        totlaPage = obj.getInt("totalPages");
                        String content = obj.getJSONArray("content").toString();
                        final List<WechatPushRd> list = JSON.parseArray(content, WechatPushRd.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing and adding happen in the same UI-thread task, so the
                                // adapter never draws a half-replaced list.
                                wechatPushRds.clear();
                                wechatPushRds.addAll(list);
                                pushAdapter.notifyDataSetChanged();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        },context);
    }
}
