/*
 * Shows three record lists under one title bar and switches between them with tabs. All three
 * fragments are added to R.id.content once. Each tab click then hides every fragment except the
 * chosen one, so the lists keep their state instead of being rebuilt. Tabs and fragments are
 * paired by array index, so vTabTxts and fragments must stay the same length and order.
 */
package com.valteria.courier.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.valteria.courier.BaseActivity;
import com.valteria.courier.R;
import com.valteria.courier.fragment.ConsumFragment;
import com.valteria.courier.fragment.MonthMessageFragment;
import com.valteria.courier.fragment.PushFragment;
import com.valteria.courier.view.TitleLayout;

/**
 * 账单记录：充值记录、短信消费、每月短信三个标签页
 */
public class CousumRecordActivity extends BaseActivity implements View.OnClickListener {
    private TitleLayout vTitleLayout;
    private TextView[] vTabTxts;
    private Fragment[] fragments;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cousum_record);
        // initView must run before initFragment, because showFragment colours the tab texts it
        // reads from vTabTxts.
        initView();
        initFragment();
    }

    private void initView() {
        vTitleLayout = (TitleLayout) findViewById(R.id.title_layout);
        vTitleLayout.setvTitle("账单记录");
        vTitleLayout.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The order here is the tab index: 0 is the charge tab, 1 the push tab and 2 the month
        // tab, matching the fragments array.
        vTabTxts = new TextView[]{(TextView) findViewById(R.id.charge_tab_txt),
                (TextView) findViewById(R.id.push_tab_txt), (TextView) findViewById(R.id.month_tab_txt)};
        for (TextView vTabTxt : vTabTxts) {
            vTabTxt.setOnClickListener(this);
        }
    }

    private void initFragment() {
        PushFragment pushFragment = new PushFragment();
        // The push tab's fragment gets type 1 before it is added, so the value is in place when it
        // is first shown.
        pushFragment.setType(1);
        fragments = new Fragment[]{new ConsumFragment(), pushFragment, new MonthMessageFragment()};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.add(R.id.content, fragment);
        }
        // Transactions run in commit order, so this add is applied before the show and hide from
        // showFragment(0) that follows.
        transaction.commitAllowingStateLoss();
        showFragment(0);
    }

    private void showFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
            // The selected tab gets home_code_color and the others black; for example, index 2
            // colours only the third text.
            vTabTxts[i].setTextColor(getResources().getColor(i == index ? R.color.home_code_color : R.color.black));
        }
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < vTabTxts.length; i++) {
            // Views are compared by reference to find which tab was tapped.
            if (vTabTxts[i] == view) {
                showFragment(i);
            }
        }
    }
}
