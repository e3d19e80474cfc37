/*
 * Gives every screen shared helpers: a progress dialog, short and enlarged toasts, confirm
 * dialogs, screen navigation, and ending refresh or load-more animations. onCreate must run before
 * showLoading, dismissLoading or the two single-button alerts, because dialog and context are
 * assigned there and those helpers use them without a null check. Each single-button alert keeps
 * its dialog in its own field, so a second call while one is visible reuses it instead of stacking
 * another.
 */
package com.valteria.courier;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.valteria.courier.activity.LoginActivity;
import com.valteria.courier.view.CustomProgressDialog;

/**
 * 基类Activity 封装通用方法
 */

public class BaseActivity extends AppCompatActivity {
    /**
     * Progress dialog shared by showLoading and dismissLoading; it is null until onCreate runs.
     */
    protected CustomProgressDialog dialog = null;
    /**
     * Dialog of showMobileAlert, kept between calls so that a visible one is not shown twice.
     */
    protected AlertDialog alertDialog;
    protected AlertDialog alertOneDialog;
    /**
     * Toast built by the latest showBigToast call; each call replaces it.
     */
    protected Toast toast;
    protected Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new CustomProgressDialog(this, R.style.CustomProgressDialog);
        context = this;
    }

    /**
     * 显示加载框
     */
    protected void showLoading() {
        // The isShowing check makes repeated calls show the one dialog once, and a single
        // dismissLoading call hides it no matter how many showLoading calls came before.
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
     * 显示提示信息
     *
     * @param content 提示内容
     */
    protected void showTip(final String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * 跳登录
     */
    protected void jumpLogin() {
        // Starts the login screen on top of the current one; the current activity is not finished.
        Intent i = new Intent();
        i.setClass(this, LoginActivity.class);
        startActivity(i);
    }

    /**
     * 跳转到目标界面
     *
     * @param cls 目标界面的class
     */
    protected void jumpActivity(Class<?> cls) {
        Intent i = new Intent();
        i.setClass(this, cls);
        startActivity(i);
    }

    /**
     * 显示提示框
     *
     * @param title             标题
     * @param message           内容
     * @param onClickListener   确定后的处理
     * @param onClickNoListener 取消后的处理
     */
    protected void showWarn(final String title
            , final String message
            , DialogInterface.OnClickListener onClickListener
            , DialogInterface.OnClickListener onClickNoListener) {
        // A null listener for either button still lets that button close the dialog, since
        // AlertDialog dismisses on any button press.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("确定", onClickListener);
        builder.setNegativeButton("取消", onClickNoListener);
        builder.show();
    }

    /**
     * 关闭网络刷新请求
     *
     * @param refreshlayout 刷新
     * @param type          0是刷新，其他是加载更多
     */
    protected void closeRefresh(RefreshLayout refreshlayout, int type) {
        // A type of 0 ends a pull-to-refresh; any other value, such as 1, ends a load-more.
        if (type == 0) {
            refreshlayout.finishRefresh();
        } else {
            refreshlayout.finishLoadmore();
        }
    }

    /**
     * 显示大字Toast
     */
    protected void showBigToast(String info) {
        toast = Toast.makeText(BaseActivity.this, info, Toast.LENGTH_LONG);
        // makeText builds the default toast layout, and its message text is found under
        // android.R.id.message.
        LinearLayout toastView = (LinearLayout) toast.getView();
        toastView.setBackgroundColor(Color.BLACK);

        TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
        v.setTextColor(getResources().getColor(R.color.tip_color));
        // This size is in scaled pixels, the default unit of TextView.setTextSize.
        v.setTextSize(25);

        toast.setText(info);
        toast.show();
    }


    /**
     * 显示输入手机编码对话框
     */
    protected void showMobileAlert(final String content) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_edit_ser, null);
        final EditText serEditTxt = (EditText) view.findViewById(R.id.ser_edit);
        // The field is cleared on each call; the button handler below only closes the dialog.
        serEditTxt.setText("");
        Button vSureBtn = (Button) view.findViewById(R.id.sure_btn);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(content)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(view);
        // A new dialog is shown only when none is visible; otherwise the visible dialog is kept
        // and the view built on this call is not attached to any dialog.
        if (alertDialog == null || !alertDialog.isShowing()) {
            alertDialog = builder.show();
        }
        // This is applied on every call, so touching outside never closes the dialog; the button
        // or the back key does.
        alertDialog.setCanceledOnTouchOutside(false);

        vSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                alertDialog.cancel();
            }
        });
    }

    /**
     * 标准提示框
     */
    protected void showOneAlert(final String content) {
        // Follows the same steps as showMobileAlert, but with the alert_root layout and its own
        // field, so both alerts can be open at once.
        View view = LayoutInflater.from(context).inflate(R.layout.alert_root, null);
        Button vSureBtn = (Button) view.findViewById(R.id.sure_btn);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(content)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(view);
        if (alertOneDialog == null || !alertOneDialog.isShowing()) {
            alertOneDialog = builder.show();
        }
        alertOneDialog.setCanceledOnTouchOutside(false);

        vSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertOneDialog.dismiss();
                alertOneDialog.cancel();
            }
        });
    }
}
