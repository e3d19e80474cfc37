/*
 * Menu screen for scan-in tasks: each of four rows starts another activity with an int "type"
 * extra. The shelves, service and not-picked-up rows open ScanActivity with types 1, 0 and 2, and
 * the warehouse row opens WareActivity with type 1. The "stationType" string extra decides whether
 * the warehouse row stays visible.
 */
package com.valteria.courier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.valteria.courier.BaseActivity;
import com.valteria.courier.R;
import com.valteria.courier.view.TitleLayout;

import org.feezu.liuli.timeselector.Utils.TextUtil;

/**
 * 扫码的选择界面
 */
public class ScanChooseActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout vShelvesLayout;
    private LinearLayout vSerLayout;
    private LinearLayout vNotGetLayout;
    private TitleLayout vTitleLayout;
    private LinearLayout vWareLayout;

    /**
     * Replaced by the intent extra in initData and read only there.
     */
    private String stationType="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_shoose);
        initView();
        initData();
    }

    private void initView() {
        vSerLayout = (LinearLayout) findViewById(R.id.ser_layout);
        vShelvesLayout = (LinearLayout) findViewById(R.id.shelves_layout);
        vNotGetLayout = (LinearLayout) findViewById(R.id.not_get_layout);
        vWareLayout = (LinearLayout) findViewById(R.id.ware_layout);
        vTitleLayout = (TitleLayout) findViewById(R.id.title_layout);
        vTitleLayout.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        vTitleLayout.setvTitle("扫码入库");

        vShelvesLayout.setOnClickListener(this);
        vNotGetLayout.setOnClickListener(this);
        vSerLayout.setOnClickListener(this);
        vWareLayout.setOnClickListener(this);
        // Visible by default, so the warehouse row stays shown when stationType is empty.
        vWareLayout.setVisibility(View.VISIBLE);
    }

    private void initData(){
        // Only a non-empty value changes visibility: "1" keeps the row, any other value hides it.
        stationType=getIntent().getStringExtra("stationType");
        if(!TextUtil.isEmpty(stationType)){
            if(stationType.equals("1")){
                vWareLayout.setVisibility(View.VISIBLE);
            }else{
                vWareLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Rows share this listener and are told apart by view id. Any other id does nothing.
        switch(view.getId()){
            case R.id.shelves_layout:
                jumpActivity(this,ScanActivity.class,1);
                break;
            case R.id.ser_layout:
                jumpActivity(this,ScanActivity.class,0);
                break;
            case R.id.not_get_layout:
                jumpActivity(this,ScanActivity.class,2);
                break;
            case R.id.ware_layout:
                jumpActivity(this,WareActivity.class,1);
                break;
        }
    }

    /**
     * Every target reads its mode from the int extra "type". The context given is the one used to
     * start it.
     */
    private void jumpActivity(Context context,Class clazz,int type){
        Intent i=new Intent();
        i.setClass(context,clazz);
        i.putExtra("type",type);
        context.startActivity(i);
    }
}
