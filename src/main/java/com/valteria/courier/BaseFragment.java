/*
 * Gives fragments the same helpers the activity base offers: a progress dialog, navigation,
 * refresh ending, toasts and a UI-thread runner. The host activity is captured once in onCreate as
 * context, and the loading and toast helpers depend on it, so they must not be called before
 * onCreate.
 */
package com.valteria.courier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.valteria.courier.view.CustomProgressDialog;

/**
 * Fragment基类
 */

public class BaseFragment extends Fragment {
    protected CustomProgressDialog dialog = null;
    protected Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the host at the time of onCreate; later helpers keep using this reference.
        context = getActivity();
        dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
    }


    /**
     * 跳转到目标界面
     *
     * @param cls 目标界面的class
     */
    protected void jumpActivity(Class<?> cls) {
        // Navigation is skipped when no host was captured.
        if (context != null) {
            Intent i = new Intent();
            i.setClass(context, cls);
            startActivity(i);
        }
    }

    /**
     * 显示加载框
     */
    protected void showLoading() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    /**
     * 加载框取消
     */
    protected void dismissLoading() {
        dialog.dismiss();
    }

    /**
     * 关闭网络刷新请求
     *
     * @param refreshlayout 刷新
     * @param type          0是刷新，其他是加载更多
     */
    protected void closeRefresh(RefreshLayout refreshlayout, int type) {
        if (type == 0) {
            refreshlayout.finishRefresh();
        } else {
            refreshlayout.finishLoadmore();
        }
    }


    /**
     * 在主线程运行；界面已离开（Fragment 已分离）时不再运行
     */
    protected void runOnUiThread(final Runnable runnable) {
        Activity activity = getActivity();
        // When the fragment is detached, the runnable is dropped without being posted.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This is checked again when the posted task runs, because the fragment may be
                    // removed between posting and running.
                    if (isAdded()) {
                        runnable.run();
                    }
                }
            });
        }
    }

    protected void showTip(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
