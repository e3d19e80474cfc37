/*
 * Shows the account page. On creation and again on each resume, it posts to the account-info
 * endpoint, maps the reply's content onto a BankSystem and, on the UI thread, writes the balance,
 * remaining message count and admin username into three text views. Four tiles open the charge,
 * bill record, failed push and settings screens through the inherited jumpActivity.
 */
package com.valteria.courier.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteria.courier.BaseFragment;
import com.valteria.courier.R;
import com.valteria.courier.activity.ChargeActivity;
import com.valteria.courier.activity.CousumRecordActivity;
import com.valteria.courier.activity.PushFailedActivity;
import com.valteria.courier.activity.SettingActivity;
import com.valteria.courier.model.BankSystem;
import com.valteria.courier.net.HttpUtils;
import com.valteria.courier.utils.JsonUtil;
import com.valteria.courier.utils.LoginUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.feezu.liuli.timeselector.view.PickerView;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener{
    private LinearLayout vFailMessageLayout;
    private LinearLayout vSettingLayout;
    private View view;
    private PickerView vMonthPv;
    private LinearLayout vChargeLayout;
    private LinearLayout vBillRecordLayout;
    private TextView vYourAccount;
    private TextView vAccountRemainTxt;
    private TextView vMessageRemainTxt;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine,container,false);
        initView();
        initData();
        return view;
    }

    /**
     * Binds the views before initData runs, so the reply handler finds them.
     */
    private void initView() {
        vFailMessageLayout = (LinearLayout) view.findViewById(R.id.fail_message_layout);
        vSettingLayout = (LinearLayout) view.findViewById(R.id.setting_layout);
        vYourAccount = (TextView) view.findViewById(R.id.your_account);
        vAccountRemainTxt = (TextView) view.findViewById(R.id.account_remain_txt);
        vMessageRemainTxt = (TextView) view.findViewById(R.id.message_remain_txt);
        vChargeLayout = (LinearLayout) view.findViewById(R.id.charge_layout);
        vBillRecordLayout = (LinearLayout) view.findViewById(R.id.bill_record_layout);

        vChargeLayout.setOnClickListener(this);
        vBillRecordLayout.setOnClickListener(this);
        vSettingLayout.setOnClickListener(this);
        vFailMessageLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.charge_layout:
                jumpActivity(ChargeActivity.class);
                break;
            case R.id.bill_record_layout:
                jumpActivity(CousumRecordActivity.class);
                break;
            case R.id.fail_message_layout:
                jumpActivity(PushFailedActivity.class);
                break;
            case R.id.setting_layout:
                jumpActivity(SettingActivity.class);
                break;
        }
    }

    private void initData() {
        LoginUtil.isLogin(context);
        // An empty parameter map is sent with the request.
        Map<String,String> map = new HashMap<>();
        HttpUtils.doPost("https://www.service.example/scan/bank/queryMyInfo.shtml", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseStr = response.body().string();
                    // Only replies that JsonUtil.isSuccess accepts are read; others leave the
                    // screen unchanged.
                    if (JsonUtil.isSuccess(responseStr)) {
                        try {
                            // parsed only to validate the response as JSON
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // JsonUtil.getContent supplies the part mapped onto BankSystem; a body
                            // that is not JSON throws JSONException at the line above and is only
                            // printed.
                            final BankSystem bankSystem = JSON.parseObject(JsonUtil.getContent(responseStr), BankSystem.class);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Concatenation with "" turns the numbers into text, e.g. 25
                                    // shows as "25".
                                    vAccountRemainTxt.setText(bankSystem.getMoney() + "");
                                    vMessageRemainTxt.setText(bankSystem.getMessages() + "");
                                    // The username comes from the admin nested inside BankSystem.
                                    vYourAccount.setText(bankSystem.getAdmin().getUsername() + "");
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        },context);
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }
}
