/*
 * Edits one push template, picked by the type extra: types 0 and 1 use the general form, and other
 * values use the not-picked-up form. onCreate runs initView, then initIntent, then initData;
 * initIntent needs the views found by initView, and initData sends the type that initIntent reads.
 * initData loads the stored template, keeps it in pushModel and fills both forms from it. The save
 * button asks for confirmation, then addModelReq builds parameters with doParam and posts them,
 * adding the loaded template's id when there is one, and shows the result as a tip.
 */
package com.valteria.courier.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteria.courier.BaseActivity;
import com.valteria.courier.R;
import com.valteria.courier.model.PushModel;
import com.valteria.courier.net.HttpUtils;
import com.valteria.courier.utils.JsonUtil;
import com.valteria.courier.utils.LoginUtil;
import com.valteria.courier.view.TitleLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PushModelActivity extends BaseActivity implements View.OnClickListener {
    private TitleLayout vTitleLayout;
    private TextView vChargeBtn;
    private EditText vExpressEdit, vTimeEdit, vMobileEdit, vExpressGetEdit, vExpressDesEdit, vLostEndTimeEdit,
            vLostStationEdit, vLostMobileEdit;
    private int type = 0; // 0 微信 1 短信 2 未取件
    /**
     * Template returned by the query; null until one arrives, after which its id goes with each
     * save. It is assigned on the HTTP callback thread.
     */
    private PushModel pushModel;
    private LinearLayout vPushModelLayoutParent;
    private LinearLayout vNoGetExpressLayoutParent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_model);
        initView();
        initIntent();
        initData();
    }

    /**
     * Sets the title and which of the two forms is visible, based on the type extra.
     */
    private void initIntent() {
        // A missing extra gives 0; any value other than 0 or 1, not only 2, takes the last branch.
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            vTitleLayout.setvTitle("短信模版");
            vPushModelLayoutParent.setVisibility(View.VISIBLE);
            vNoGetExpressLayoutParent.setVisibility(View.GONE);
        } else if (type == 0) {
            vTitleLayout.setvTitle("微信模版");
            vPushModelLayoutParent.setVisibility(View.VISIBLE);
            vNoGetExpressLayoutParent.setVisibility(View.GONE);
        } else {
            vTitleLayout.setvTitle("未取件模版");
            vPushModelLayoutParent.setVisibility(View.GONE);
            vNoGetExpressLayoutParent.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        vPushModelLayoutParent = findViewById(R.id.push_model_layout_parent);
        vNoGetExpressLayoutParent = findViewById(R.id.no_get_express_layout_parent);
        vExpressEdit = findViewById(R.id.express_edit);
        vLostEndTimeEdit = findViewById(R.id.lost_end_time_edit);
        vLostMobileEdit = findViewById(R.id.lost_mobile_edit);
        vLostStationEdit = findViewById(R.id.lost_station_edit);
        vExpressDesEdit = findViewById(R.id.express_des_edit);
        vExpressGetEdit = findViewById(R.id.express_get_edit);
        vTimeEdit = findViewById(R.id.time_edit);
        vMobileEdit = findViewById(R.id.mobile_edit);
        vTitleLayout = findViewById(R.id.title_layout);
        vChargeBtn = findViewById(R.id.charge_btn);
        vTitleLayout.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Placeholder title; initIntent runs next and replaces it according to type.
        vTitleLayout.setvTitle("模版");
        vChargeBtn.setOnClickListener(this);
    }


    /**
     * Fills the save parameters from the general form. For type 2, endTime, acceptAddress and
     * mobile are overwritten from the not-picked-up form when all three of those fields are
     * non-empty; else it tips and returns false, and nothing is saved.
     */
    private boolean doParam(Map<String, String> map) {
        // The general fields are always put first; for type 2 only endTime, acceptAddress and
        // mobile are replaced below, so expressDesc and expressName still come from the general
        // form.
        map.put("acceptAddress", vExpressGetEdit.getText().toString());
        map.put("expressDesc", vExpressDesEdit.getText().toString());
        map.put("endTime", vTimeEdit.getText().toString());
        map.put("type", "" + type);
        map.put("mobile", vMobileEdit.getText().toString());
        map.put("expressName", vExpressEdit.getText().toString());
        // For example, with type 2 and an empty station field, the tip shows and addModelReq
        // returns before any request is made.
        if (type == 2) {
            if (!TextUtils.isEmpty(vLostEndTimeEdit.getText().toString()) &&
                    !TextUtils.isEmpty(vLostStationEdit.getText().toString()) &&
                    !TextUtils.isEmpty(vLostMobileEdit.getText().toString())) {
                map.put("endTime", vLostEndTimeEdit.getText().toString());
                map.put("acceptAddress", vLostStationEdit.getText().toString());
                map.put("mobile", vLostMobileEdit.getText().toString());
            } else {
                showTip("请把信息输入完整");
                return false;
            }
        }
        return true;
    }

    /**
     * @param type （0公众号 1短信  2 未取件公众号短信模板 ）
     */
    private void addModelReq(int type) {
        // Without a login it goes to the login screen and sends nothing.
        boolean isLogin = LoginUtil.isLogin(context);
        if (!isLogin) {
            jumpLogin();
            return;
        }
        Map<String, String> map = new HashMap<>();
        // Set only when initData has already loaded a template; a save made before that response
        // sends no id.
        if (pushModel != null) {
            map.put("id", "" + pushModel.getId());
        }
        // Validation runs after the login check, and a false result stops the save before any
        // request.
        if (!doParam(map)) {
            return;
        }
        HttpUtils.doPost("https://www.courier.example/scan/pushmodel/addPushModel.shtml", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a 2xx response leads to a tip; other statuses and onFailure show nothing.
                if (response.isSuccessful()) {
                    final String responseStr = response.body().string();
                    if (JsonUtil.isSuccess(responseStr)) {
                        // Tips go through runOnUiThread because this callback runs on the HTTP
                        // layer's thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showTip("操作成功");
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On an unsuccessful body the message read by JsonUtil.getMsg is
                                // shown.
                                showTip(JsonUtil.getMsg(responseStr));
                            }
                        });
                    }
                }
            }
        }, context);
    }

    /**
     * Loads the stored template for the current type and fills the forms; without a login it goes
     * to the login screen instead.
     */
    private void initData() {
        boolean isLogin = LoginUtil.isLogin(context);
        if (!isLogin) {
            jumpLogin();
            return;
        }
        showLoading();
        Map<String, String> map = new HashMap<>();
        // Sends the type read by initIntent, which is why initIntent runs before this in onCreate.
        map.put("type", "" + type);
        HttpUtils.doPost("https://www.courier.example/scan/pushmodel/queryPushModel.shtml", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissLoading();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Dismissed first, so the dialog closes for every response, whatever its status or
                // body.
                dismissLoading();
                if (response.isSuccessful()) {
                    final String responseStr = response.body().string();
                    Log.i("GFH", "获取推送模板====" + responseStr);
                    if (JsonUtil.isSuccess(responseStr)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // Only the content part of the body is parsed; if that yields null,
                            // the forms and pushModel keep their values.
                            final PushModel pushModel = JSON.parseObject(JsonUtil.getContent(responseStr), PushModel.class);
                            if (pushModel != null) {
                                // Kept so a later save sends its id.
                                PushModelActivity.this.pushModel = pushModel;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both forms get the same endTime, acceptAddress and
                                        // mobile, so whichever form initIntent made visible shows
                                        // the stored values; vExpressEdit is not filled.
                                        vExpressDesEdit.setText(pushModel.getExpressDesc());
                                        vMobileEdit.setText(pushModel.getMobile());
                                        vTimeEdit.setText(pushModel.getEndTime());
                                        vExpressGetEdit.setText(pushModel.getAcceptAddress());

                                        vLostEndTimeEdit.setText(pushModel.getEndTime());
                                        vLostStationEdit.setText(pushModel.getAcceptAddress());
                                        vLostMobileEdit.setText(pushModel.getMobile());
                                    }
                                });

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showTip(JsonUtil.getMsg(responseStr));
                            }
                        });
                    }
                }
            }
        }, context);
    }


    @Override
    public void onClick(View v) {
        // Only the save button is handled; it opens a confirmation dialog, and only the positive
        // button saves.
        switch (v.getId()) {
            case R.id.charge_btn:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                        .setTitle("修改模版")
                        .setMessage("确定要修改模板吗?")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Saves with the type read from the intent.
                                addModelReq(type);
                            }
                        });
                alertDialog.create().show();
                break;
        }
    }
}
