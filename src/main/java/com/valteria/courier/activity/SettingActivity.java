/*
 * Settings screen: rows that open other screens with an int "type" extra, a logout button guarded
 * by a confirm dialog, the app version label, and a switch for the push sending mode. The mode is
 * stored through SharedPrefrenceUtil as "SEND_NOW" (one at a time, switch open) or "SEND_TEN"
 * (grouped by ten, switch closed). initView sets the switch from the stored value, and onSwitch
 * writes it back on each toggle.
 */
package com.valteria.courier.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteria.courier.BaseActivity;
import com.valteria.courier.R;
import com.valteria.courier.utils.AppUtil;
import com.valteria.courier.utils.LoginUtil;
import com.valteria.courier.utils.SharedPrefrenceUtil;
import com.valteria.courier.view.CustomSwitch;
import com.valteria.courier.view.TitleLayout;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener ,CustomSwitch.ISwitchCallback{
    private LinearLayout vPushModelLayout;
    private LinearLayout vChangeAccountLayout;
    private LinearLayout vNoGetExpressLayout;
    private LinearLayout vWechatModelLayout;
    private LinearLayout vMessageModelLayout;
    private TextView vLoginoutBtn;
    private TextView vVerTxt;
    private TextView vSwitchTxt;
    private TitleLayout vTitleLayout;
    private CustomSwitch vPushTypeSwitch;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        initData();
    }

    private void initView() {
        vPushModelLayout = (LinearLayout) findViewById(R.id.push_model_layout);
        vChangeAccountLayout = (LinearLayout) findViewById(R.id.change_account_layout);
        vNoGetExpressLayout = (LinearLayout) findViewById(R.id.no_get_express_layout);

        vWechatModelLayout = (LinearLayout) findViewById(R.id.wechat_model_layout);
        vMessageModelLayout = (LinearLayout) findViewById(R.id.message_model_layout);

        vLoginoutBtn = (TextView) findViewById(R.id.loginout_btn);
        vVerTxt = (TextView) findViewById(R.id.ver_txt);
        vSwitchTxt = (TextView) findViewById(R.id.switch_txt);

        vPushTypeSwitch = (CustomSwitch) findViewById(R.id.push_type_switch);
        vTitleLayout = (TitleLayout) findViewById(R.id.title_layout);
        vTitleLayout.setNullBg();
        vTitleLayout.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        vTitleLayout.setvTitle("设置");
        vLoginoutBtn.setOnClickListener(this);
        vNoGetExpressLayout.setOnClickListener(this);
        vWechatModelLayout.setOnClickListener(this);
        vMessageModelLayout.setOnClickListener(this);
        vChangeAccountLayout.setOnClickListener(this);
        vPushTypeSwitch.setiSwitchCallback(this);
        // Default label for one-at-a-time sending, replaced below only when the stored mode is
        // "SEND_TEN".
        vSwitchTxt.setText("逐条发送");

        String pushType=SharedPrefrenceUtil.getPushType(this);
        // Only the exact value "SEND_TEN" closes the switch. Any other stored value opens it,
        // matching onSwitch's open case.
        if(pushType.equals("SEND_TEN")){
            vSwitchTxt.setText("10条组合发送");
            vPushTypeSwitch.close();
        }else{
            vPushTypeSwitch.open();
        }
        vPushModelLayout.setOnClickListener(this);
    }

    private void initData(){
        vVerTxt.setText("版本号:v"+AppUtil.getVersionName(this));
    }

    @Override
    public void onClick(final View view) {
        switch(view.getId()){
            // Push model opens SettingActivity2 with type 1. The message, WeChat and not-picked-up
            // rows all open PushModelActivity, with types 1, 0 and 2.
            case R.id.push_model_layout:
                jumpActivityData(SettingActivity2.class,1);
                break;
            case R.id.message_model_layout:
                jumpActivityData(PushModelActivity.class,1);
                break;
            case R.id.wechat_model_layout:
                jumpActivityData(PushModelActivity.class,0);
                break;
            case R.id.no_get_express_layout:
                jumpActivityData(PushModelActivity.class,2);
                break;
            case R.id.loginout_btn:
                // Confirming clears stored login data, opens the login screen and finishes this
                // one. The cancel listener is empty.
                showWarn("注销", "确定要注销吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LoginUtil.clearData(SettingActivity.this);
                        jumpLogin();
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                break;
        }
    }

    /**
     * Same launch pattern as the click cases above: the target is started from this activity with
     * its mode in the int extra "type".
     */
    private void jumpActivityData(Class clazz,int type){
        Intent i=new Intent();
        i.setClass(this,clazz);
        i.putExtra("type",type);
        startActivity(i);
    }

    @Override
    public void onSwitch(boolean isOpen) {
        // Open maps to "SEND_NOW" and closed to "SEND_TEN". These are the two values initView
        // checks, so the switch shows the same state on the next visit.
        if(isOpen){
            SharedPrefrenceUtil.savePushType("SEND_NOW",this);
            vSwitchTxt.setText("逐条发送");
        }else{
            SharedPrefrenceUtil.savePushType("SEND_TEN",this);
            vSwitchTxt.setText("10条组合发送");
        }
    }
}
