/*
 * Shows the activity_push_rd layout when created, then runs its own view setup and data loading
 * steps, in that order.
 */
package com.valteria.courier.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.valteria.courier.BaseActivity;
import com.valteria.courier.R;

public class PushRdActivity extends BaseActivity{


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_rd);
        initView();
        initData();
    }

    private void initView() {

    }

    private void initData() {

    }
}
