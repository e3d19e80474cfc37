/*
 * Provides the main screen with two tabs, whose fragments share the R.id.content container.
 * initFragment adds both fragments once in a single transaction. After that, each tab click or
 * showFragment call hides both and shows one, so each fragment keeps its views while it is hidden.
 * Creating the activity also registers the scanner through ScanRegisteUtil and asks for storage,
 * camera and audio permissions. Back must be pressed twice to exit, and onDestroy resets the
 * static scanner field.
 */
package com.valteria.courier.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valteria.courier.BaseActivity;
import com.valteria.courier.R;
import com.valteria.courier.fragment.HomeFragment;
import com.valteria.courier.fragment.MineFragment;
import com.valteria.courier.utils.ScanRegisteUtil;
import com.valteria.courier.view.TitleLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    private FragmentManager mFragmentManager = getSupportFragmentManager();
    /**
     * Reused for each switch; every switch begins a new transaction before using it.
     */
    private FragmentTransaction transaction;
    private HomeFragment homeFragment;
    private MineFragment mineFragment;
    private String homeFramentTag = "homeFrament";
    private String mineFramentTag = "mineFramentTag";
    private List<String> tagList = new ArrayList<>();
    private LinearLayout vHomeLayout, vMineLayout;
    private ImageView vWorkImg, vMyImg;
    private TextView vMyTxt, vWorkTxt;
    private TitleLayout vTitleLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ScanRegisteUtil.registeScan(this, -1, -1);
        initView();
        initData();
        initFragment();

        // Runtime permissions exist from API 23 on. If any one of the four is missing, all four
        // are requested together with request code 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO}, 0);
            }

        }

    }

    private void initView() {
        vWorkImg = (ImageView) findViewById(R.id.work_img);
        vMyImg = (ImageView) findViewById(R.id.my_img);

        vMyTxt = (TextView) findViewById(R.id.my_txt);
        vWorkTxt = (TextView) findViewById(R.id.work_txt);
        vTitleLayout = (TitleLayout) findViewById(R.id.title_layout);
        vHomeLayout = (LinearLayout) findViewById(R.id.home_layout);
        vMineLayout = (LinearLayout) findViewById(R.id.mine_layout);
        vMineLayout.setOnClickListener(this);
        vHomeLayout.setOnClickListener(this);
        vTitleLayout.setvTitle("十万伙集");
        vTitleLayout.setVisibility(View.GONE);


    }

    private void initData() {

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_layout:
                transaction = mFragmentManager.beginTransaction();
                // Hiding both fragments first ensures that only the chosen one is visible after
                // commit.
                hideAllFragments(transaction);
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                } else {
                    // initFragment has already created both fragments, so this branch shows the
                    // existing instance.
                    transaction.show(homeFragment);
                }
                transaction.commit();
                // Highlights the chosen tab's text and icon and resets the other tab.
                vWorkTxt.setTextColor(getResources().getColor(R.color.home_code_color));
                vMyTxt.setTextColor(getResources().getColor(R.color.black));
                vWorkImg.setImageResource(R.drawable.work_select);
                vMyImg.setImageResource(R.drawable.my_no_select);
                break;
            case R.id.mine_layout:
                transaction = mFragmentManager.beginTransaction();
                hideAllFragments(transaction);
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                } else {
                    transaction.show(mineFragment);
                }
                transaction.commit();
                vMyTxt.setTextColor(getResources().getColor(R.color.home_code_color));
                vWorkTxt.setTextColor(getResources().getColor(R.color.black));
                vWorkImg.setImageResource(R.drawable.work_no_select);
                vMyImg.setImageResource(R.drawable.my_select);
                break;

        }
    }

    /**
     * Index 0 shows the home fragment and index 1 the mine fragment. Any other index leaves both
     * hidden.
     */
    private void showFragment(int i) {
        transaction = mFragmentManager.beginTransaction();
        hideAllFragments(transaction);
        switch (i) {
            case 0:
                transaction.show(homeFragment);
                break;
            case 1:
                transaction.show(mineFragment);
                break;

        }
        transaction.commit();

    }


    private void initFragment() {
        // Both fragments are added in one transaction under their tags. Transactions run in commit
        // order, so the showFragment(0) call below runs after this add.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        homeFragment = new HomeFragment();
        transaction.add(R.id.content, homeFragment, homeFramentTag);
        mineFragment = new MineFragment();
        transaction.add(R.id.content, mineFragment, mineFramentTag);
        transaction.commitAllowingStateLoss();

        tagList.add(homeFramentTag);
        tagList.add(mineFramentTag);

        // Makes home the starting tab by hiding the mine fragment that was just added.
        showFragment(0);
    }


    /**
     * The null checks let this run before the fragments exist.
     */
    public void hideAllFragments(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
    }

    /**
     * Time of the last back press that showed the toast. Starting at 0 means the first press
     * always shows it.
     */
    private long firstTime = 0;

    // Back must be pressed twice within two seconds to exit
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // With a first press at 10000 ms, the gap from 0 is over 2000, so the toast shows
                // and firstTime becomes 10000. A press at 11500 is 1500 later, so the activity
                // finishes; a press at 12500 would show the toast again.
                if (secondTime - firstTime > 2000) {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;
                    return true;
                } else {
                    // After finish, control falls through to super.onKeyUp.
                    finish();
                }
                break;
        }
        return super.onKeyUp(keyCode, event);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static scanner field on ScanRegisteUtil when this activity goes away.
        ScanRegisteUtil.expScannerCardUtil = null;
    }
}
