/*
 * Reads an amount from the input box and hands it to Billing.pay. The payment callback decides
 * which tip is shown, and the title bar's back button closes the screen.
 */
package com.valteria.courier.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valteria.billing.Billing;
import com.valteria.courier.BaseActivity;
import com.valteria.courier.R;
import com.valteria.courier.view.TitleLayout;

/**
 * 充值：输入金额后交给支付服务，支付成功才算充值
 */
public class ChargeActivity extends BaseActivity implements View.OnClickListener {
    private TitleLayout vTitleLayout;
    private EditText vMoneyEdit;
    private Button vPayBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        initView();
    }

    private void initView() {
        vTitleLayout = (TitleLayout) findViewById(R.id.title_layout);
        vTitleLayout.setvTitle("充值");
        vTitleLayout.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        vMoneyEdit = (EditText) findViewById(R.id.money_edit);
        vPayBtn = (Button) findViewById(R.id.pay_btn);
        vPayBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The input is trimmed first, so text made only of spaces counts as empty and no payment
        // starts.
        String money = vMoneyEdit.getText().toString().trim();
        if (TextUtils.isEmpty(money)) {
            showTip("请输入充值金额!");
            return;
        }
        Billing.pay(this, money, new Billing.PayCallback() {
            @Override
            public void onPayResult(boolean paid, String message) {
                // A failed payment shows the callback's message followed by "，未充值". A successful
                // one shows a fixed success tip.
                showTip(paid ? "充值成功!" : message + "，未充值");
            }
        });
    }
}
