/*
 * Lets a courier search sent push records, WeChat or SMS depending on the launching intent's type
 * extra, filtered by express company, parcel status, tracking number, push serial, phone or its
 * last four digits, and a date range, showing pages of ten in a RecyclerView. onCreate binds the
 * views first, then sets the mode, adapter and dropdowns, fetches the company list, and loads page
 * one. initData resets to page one and replaces the rows; initMoreData asks for the next page and
 * appends. Both read the same input fields plus the shared expressId and expressStatus chosen in
 * the dropdowns. Network replies arrive off the main thread and are handed to runOnUiThread before
 * the adapter's list is touched.
 */
package com.valteria.courier.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.valteria.courier.BaseActivity;
import com.valteria.courier.R;
import com.valteria.courier.adapter.MessagePushAdapter;
import com.valteria.courier.model.ExpressCompany;
import com.valteria.courier.model.ExpressStatus;
import com.valteria.courier.model.WechatPushRd;
import com.valteria.courier.net.HttpUtils;
import com.valteria.courier.utils.DateUtil;
import com.valteria.courier.utils.JsonUtil;
import com.valteria.courier.utils.LoginUtil;
import com.valteria.courier.view.SpinerPopWindow;
import com.valteria.courier.view.TitleLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.feezu.liuli.timeselector.TimeSelector;
import org.feezu.liuli.timeselector.Utils.TextUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that a single onClick, switching on view id, handles both
 * date fields, both dropdowns and the search button.
 */
public class PushQueryActivity extends BaseActivity implements View.OnClickListener {

    private EditText vPushSerEdit, vShelvesEdit, vExpressNoEdit, vWechatNickEdit, vMobileEdit, vMobileEndEdit;
    private TextView vExpressStatusEdit, vWechatNickTxt, vDateTxt, vMobileTxt, vPushSer, vExpressCompanyEdit, vStartDate, vEndDate;
    private TitleLayout vTitleLayout;
    private RefreshLayout refreshLayout;
    private RecyclerView vPushRcv;
    private Button vSearchBtn;
    /**
     * type is the query mode read from the intent and sent with every search. currentNumber is the
     * page last requested: initData sets it to 1 and initMoreData advances it. totlaPage holds
     * totalPages from the latest reply and starts at 1, so a load-more made before any reply goes
     * from 1 to 2, and 2 > 1 stops it with the no-more-data tip.
     */
    private int type, currentNumber = 0, totlaPage = 1;
    /**
     * Backing list shared with messagePushAdapter; it is only changed inside runOnUiThread, and
     * the adapter is notified after each change.
     */
    private List<WechatPushRd> wechatPushRds = new ArrayList<>();
    private MessagePushAdapter messagePushAdapter;
    private List<ExpressCompany> expressCompanies = new ArrayList<>();
    private SpinerPopWindow<ExpressCompany> spinerPopWindow;
    private SpinerPopWindow<ExpressStatus> statusSpinerPopWindow;
    /**
     * Filter values set by the two dropdowns. An empty string means no filter, and the first
     * ('all') entry of each dropdown sets exactly that.
     */
    private String expressId = "", expressStatus = "";
    private List<String> expressList = new ArrayList<>();
    /**
     * Entries of the status dropdown, built by createStatus; index 0 is the 'all' entry.
     */
    private List<ExpressStatus> expressStatusList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_query);
        // initView must come first because initIntent writes to the title bar and recycler view
        // that it looks up. initIntent must set type before initData sends it.
        initView();
        initIntent();
        // The company list loads asynchronously, so the company dropdown holds no entries until
        // the reply has been processed.
        queryExpress();
        initData();
    }

    private void initIntent() {
        // A missing extra defaults to 0, the WeChat mode, which also reveals the WeChat nickname
        // label. Any value other than 0 or 1 keeps the layout's own title.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            vTitleLayout.setvTitle("微信查询");
            vWechatNickTxt.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            vTitleLayout.setvTitle("短信查询");
        }
        // The adapter receives the same list object that initData and initMoreData mutate, so
        // later changes only need a notify call.
        messagePushAdapter = new MessagePushAdapter(this, wechatPushRds, type);
        vPushRcv.setAdapter(messagePushAdapter);
        spinerPopWindow = new SpinerPopWindow<ExpressCompany>(this, expressCompanies, itemClickListener, 0);
        spinerPopWindow.setOnDismissListener(dismissListener);

        // createStatus must run before the status dropdown is built, so that the dropdown's list
        // already holds its five entries.
        createStatus();
        statusSpinerPopWindow = new SpinerPopWindow<ExpressStatus>(this, expressStatusList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                statusSpinerPopWindow.dismiss();
                vExpressStatusEdit.setText(expressStatusList.get(position).getStatusStr());
                // Position 0 is the 'all' entry. It clears the filter instead of sending its own
                // status 0, which is the same code as the arrived entry at position 1.
                if (position == 0) {
                    expressStatus = "";
                } else {
                    expressStatus = "" + expressStatusList.get(position).getStatus();
                }
            }
        }, 1);
        statusSpinerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Fills the status dropdown in display order: all, then arrived (0), picked up (1), rejected
     * (2) and returned (3). Each call appends five entries, so it runs once, from initIntent.
     */
    private void createStatus() {
        ExpressStatus expressStatus, expressStatus1, expressStatus2, expressStatus3, expressStatus4;
        expressStatus = new ExpressStatus();
        expressStatus.setStatus(0);
        expressStatus.setStatusStr("全部");
        expressStatus1 = new ExpressStatus();
        expressStatus1.setStatus(0);
        expressStatus1.setStatusStr("已到站");
        expressStatus2 = new ExpressStatus();
        expressStatus2.setStatus(1);
        expressStatus2.setStatusStr("已提货");
        expressStatus3 = new ExpressStatus();
        expressStatus3.setStatus(2);
        expressStatus3.setStatusStr("已拒收");
        expressStatus4 = new ExpressStatus();
        expressStatus4.setStatus(3);
        expressStatus4.setStatusStr("已退回");
        expressStatusList.add(expressStatus);
        expressStatusList.add(expressStatus1);
        expressStatusList.add(expressStatus2);
        expressStatusList.add(expressStatus3);
        expressStatusList.add(expressStatus4);
    }

    private void initView() {
        vPushSerEdit = (EditText) findViewById(R.id.push_ser_edit);
        vExpressStatusEdit = (TextView) findViewById(R.id.express_status_txt);
        vWechatNickTxt = (TextView) findViewById(R.id.wechat_nick_txt);
        vDateTxt = (TextView) findViewById(R.id.date_txt);
        vMobileTxt = (TextView) findViewById(R.id.mobile_txt);
        vMobileEndEdit = (EditText) findViewById(R.id.mobile_end_edit);
        vPushSer = (TextView) findViewById(R.id.push_ser_txt);
        vExpressCompanyEdit = (TextView) findViewById(R.id.express_company_edit);
        vSearchBtn = (Button) findViewById(R.id.search_btn);
        vMobileEdit = (EditText) findViewById(R.id.mobile_edit);
        vShelvesEdit = (EditText) findViewById(R.id.shelves_edit);
        vExpressNoEdit = (EditText) findViewById(R.id.express_no_edit);
        vWechatNickEdit = (EditText) findViewById(R.id.wechat_nick_edit);
        vPushRcv = (RecyclerView) findViewById(R.id.push_rcv);
        vPushRcv.setLayoutManager(new LinearLayoutManager(this));
        vTitleLayout = (TitleLayout) findViewById(R.id.title_layout);
        vTitleLayout.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        vStartDate = (TextView) findViewById(R.id.start_date);
        vEndDate = (TextView) findViewById(R.id.end_date);

        vStartDate.setOnClickListener(this);
        vSearchBtn.setOnClickListener(this);
        vEndDate.setOnClickListener(this);
        vExpressCompanyEdit.setOnClickListener(this);
        vExpressStatusEdit.setOnClickListener(this);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh reruns the first-page query with the current filters. finishRefresh gets
        // a 10000 ms delay so the spinner is not closed at once; the query callback calls
        // closeRefresh with 0 on both failure and reply.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initData();
                refreshlayout.finishRefresh(10000, false);
            }
        });

        // Pull-up loads the next page and appends it. closeRefresh is then called with 1, either
        // from the request callback or from the no-more-data branch.
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                initMoreData();
                refreshlayout.finishLoadmore(10000, false);
            }
        });
        // Default range: the end date is today and the start date is today shifted by -6 through
        // DateUtil.addDate, both formatted by DateUtil.parseDate, so the first search in onCreate
        // already has both dates.
        vEndDate.setText(DateUtil.parseDate(new Date()));
        vStartDate.setText(DateUtil.parseDate(DateUtil.addDate(new Date(), -6)));

        // 手机号与后四位只保留其一
        vMobileEndEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clearing the other field fires that field's own watcher with empty text, and the
                // isEmpty check on the new text stops it there, so the two watchers never bounce
                // back and forth.
                String info = charSequence.toString();
                // 如果不为空则清空手机号
                if (!TextUtil.isEmpty(info) && !TextUtils.isEmpty(vMobileEdit.getText().toString())) {
                    vMobileEdit.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        vMobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The same rule in the other direction: typing a full number wipes any last-four
                // digits, so a typed search sends at most one of mobile and fourCode non-empty.
                String info = charSequence.toString();
                // 如果不为空则清空后四位
                if (!TextUtil.isEmpty(info) && !TextUtils.isEmpty(vMobileEndEdit.getText().toString())) {
                    vMobileEndEdit.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    // 获取快递公司列表
    private void queryExpress() {
        try {
            // Sends an empty form. The reply's content is extracted by JsonUtil.getContent and
            // parsed into ExpressCompany objects.
            Map<String, String> map = new HashMap<>();
            HttpUtils.doPost("https://www.parcelapp.example/scan/wareHouse/queryExpressCompany.shtml", map, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    dismissLoading();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    dismissLoading();
                    if (response.isSuccessful()) {
                        String responseStr = response.body().string();
                        try {
                            final List<ExpressCompany> list = JSON.parseArray(JsonUtil.getContent(responseStr), ExpressCompany.class);
                            // A synthetic 'all' company with no id goes at index 0, which matches
                            // itemClickListener's rule that position 0 clears expressId.
                            final ExpressCompany expressCompany = new ExpressCompany();
                            expressCompany.setExpress("全部");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The list is cleared before refilling, so a repeated call
                                    // replaces entries instead of duplicating them. This runs on
                                    // the UI thread because the dropdown's adapter reads this
                                    // list.
                                    expressCompanies.clear();
                                    expressCompanies.addAll(list);
                                    expressCompanies.add(0, expressCompany);
                                    if (spinerPopWindow.mAdapter != null) {
                                        spinerPopWindow.notifyData();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            Log.e("GFH", "异常问题===" + e.toString());
                            e.printStackTrace();
                        }
                    }
                }
            }, this);
        } catch (Exception e) {

        }
    }

    /**
     * Requests page currentNumber + 1 with the same filters as initData and appends the result.
     * Failure, an unsuccessful reply and an empty date roll currentNumber back, so the next pull
     * retries the same page. Past the last page it stays incremented: with totlaPage 3 and page 3
     * shown, it becomes 4, 4 > 3, and the tip appears without any request.
     */
    private void initMoreData() {
        // When not logged in, it redirects to login and leaves the page counter untouched.
        boolean isLogin = LoginUtil.isLogin(context);
        if (!isLogin) {
            jumpLogin();
        } else {
            currentNumber++;
            if (currentNumber > totlaPage) {
                showTip("暂时无更多数据!");
                closeRefresh(refreshLayout, 1);
            } else {
                if (TextUtils.isEmpty(vStartDate.getText().toString()) || TextUtils.isEmpty(vEndDate.getText().toString())) {
                    currentNumber--;
                    showTip("开始时间和结束时间不能为空!");
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("pageNumber", "" + currentNumber);
                    // The page size is fixed at 10, the same as in initData, so appended pages
                    // continue straight on from the first one.
                    map.put("pageSize", "10");
                    map.put("type", "" + type);
                    map.put("expressId", expressId);
                    map.put("expressStatus", expressStatus);
                    map.put("expressNo", vExpressNoEdit.getText().toString());
                    map.put("pushSer", vPushSerEdit.getText().toString().trim());
                    map.put("mobile", vMobileEdit.getText().toString().trim());
                    map.put("fourCode", vMobileEndEdit.getText().toString().trim());
                    map.put("startDate", vStartDate.getText().toString());
                    map.put("endDate", vEndDate.getText().toString());
                    HttpUtils.doPost("https://www.parcelapp.example/scan/messageorder/queryPushRDCondition.shtml", map, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            currentNumber--;
                            closeRefresh(refreshLayout, 1);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (response.isSuccessful()) {
                                String responseStr = response.body().string();
                                if (JsonUtil.isSuccess(responseStr)) {
                                    try {
                                        JSONObject obj = new JSONObject(responseStr);
                                        // totalPages is refreshed from every page, so the stop
                                        // check in the next call uses the latest count.
                                        totlaPage = obj.getInt("totalPages");
                                        String content = obj.getJSONArray("content").toString();
                                        final List<WechatPushRd> list = JSON.parseArray(content, WechatPushRd.class);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Appends instead of replacing, unlike initData.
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
                            // The body has already been read into a string, so the response is
                            // closed here. closeRefresh then runs after the UI update has been
                            // posted.
                            response.close();
                            closeRefresh(refreshLayout, 1);
                        }
                    }, context);
                }
            }
        }
    }

    /**
     * Runs the search from page one: it resets currentNumber to 1, sends the filters and replaces
     * the whole list with the reply. onCreate, pull-to-refresh and the search button all use it.
     * An unsuccessful reply or a parse error leaves the previous rows on screen.
     */
    private void initData() {
        boolean isLogin = LoginUtil.isLogin(context);
        if (!isLogin) {
            jumpLogin();
        } else {
            // The counter is reset before the request, so a load-more started while this one is in
            // flight asks for page 2.
            currentNumber = 1;
            Map<String, String> map = new HashMap<>();
            map.put("pageNumber", "" + currentNumber);
            map.put("pageSize", "10");
            map.put("expressStatus", expressStatus);
            map.put("type", "" + type);
            map.put("expressId", expressId);
            map.put("pushSer", vPushSerEdit.getText().toString().trim());
            map.put("mobile", vMobileEdit.getText().toString().trim());
            map.put("expressNo", vExpressNoEdit.getText().toString());
            map.put("startDate", vStartDate.getText().toString());
            map.put("endDate", vEndDate.getText().toString());
            map.put("fourCode", vMobileEndEdit.getText().toString().trim());
            HttpUtils.doPost("https://www.parcelapp.example/scan/messageorder/queryPushRDCondition.shtml", map, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    closeRefresh(refreshLayout, 0);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseStr = response.body().string();
                        if (JsonUtil.isSuccess(responseStr)) {
                            try {
                                JSONObject obj = new JSONObject(responseStr);
                                totlaPage = obj.getInt("totalPages");
                                String content = obj.getJSONArray("content").toString();
                                final List<WechatPushRd> list = JSON.parseArray(content, WechatPushRd.class);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clear and add run in the same UI-thread task, so the
                                        // adapter is notified only once the list has been fully
                                        // replaced.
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
                    closeRefresh(refreshLayout, 0);
                }
            }, context);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_date:
                callTimepiker(0);
                break;
            case R.id.end_date:
                callTimepiker(1);
                break;
            case R.id.express_company_edit:
                // The dropdown width matches its anchor field so it lines up under it. Picking an
                // item only sets the filter; the list is not reloaded until the next search.
                spinerPopWindow.setWidth(vExpressCompanyEdit.getWidth());
                spinerPopWindow.showAsDropDown(vExpressCompanyEdit);
                break;
            case R.id.express_status_txt:
                statusSpinerPopWindow.setWidth(vExpressStatusEdit.getWidth());
                statusSpinerPopWindow.showAsDropDown(vExpressStatusEdit);
                break;
            case R.id.search_btn:
                // A last-four entry shorter than four characters blocks the search, while an empty
                // entry or one of four or more characters passes. For example, '123' shows the
                // tip, but '' or '1234' runs initData.
                if (!TextUtils.isEmpty(vMobileEndEdit.getText().toString().trim()) && vMobileEndEdit.getText().toString().trim().length() < 4) {
                    showTip("请输入后四位!");
                } else {
                    initData();
                }
                break;
        }
    }

    /**
     * The parameter type shadows the field: 0 targets the start date and any other value the end
     * date. Picks are limited from a fixed earliest day up to the current minute given by
     * DateUtil.getDateMinuteStr, shown in year-month-day mode.
     */
    private void callTimepiker(final int type) {
        TimeSelector timeSelector = new TimeSelector(context, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                showTip(time);
                if (type == 0) {
                    // Only the first ten characters of the picked date-time string are kept, the
                    // date part. They are later sent unchanged as startDate or endDate.
                    vStartDate.setText(time.substring(0, 10));
                } else {
                    vEndDate.setText(time.substring(0, 10));
                }
            }
        }, "2018-01-01 00:00", DateUtil.getDateMinuteStr(new Date()));
        timeSelector.setMode(TimeSelector.MODE.YMD);
        timeSelector.setIsLoop(false);
        timeSelector.show();
    }

    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
        }
    };

    /**
     * Handles company picks. Index 0 is the synthetic 'all' entry from queryExpress, which has no
     * id, so it clears expressId; any other row sends its id as text.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            spinerPopWindow.dismiss();
            if (position == 0) {
                expressId = "";
                vExpressCompanyEdit.setText(expressCompanies.get(position).getExpress());
            } else {
                expressId = expressCompanies.get(position).getId() + "";
                vExpressCompanyEdit.setText(expressCompanies.get(position).getExpress());
            }
        }
    };
}
