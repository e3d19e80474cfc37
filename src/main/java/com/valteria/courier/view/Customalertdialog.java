/*
 * A two-button dialog that passes the caller's request code and the pressed button to one
 * listener, then dismisses itself. The constructor only stores values, and onCreate builds the
 * views from them, so setContent and the title or message fields take effect only if set before
 * the dialog is first created.
 */
package com.valteria.courier.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valteria.courier.R;

/**
 * 具有监听功能的alertdialog
 */
public class Customalertdialog extends Dialog implements
        View.OnClickListener {

    /**
     * requestCode comes back unchanged so one listener can tell several dialogs apart. content is
     * the message view's text for the positive button and always empty for the negative one.
     */
    public interface ondialogbuttonclicklistener {
        void ondialogbuttonclick(int requestCode, boolean isPositive,String content);
    }

    public String title, message;
    private String strnegative, strpositive;

    private Context context;
    private ondialogbuttonclicklistener listener;

    private TextView tvtitle, tvmessage;
    private TextView btnpositive, btnnegative;
    private int requestcode;
    private boolean isNeedEdit;
    private String inValue ="";

    public Customalertdialog(Context context, String title,
                             String message, int requestcode, ondialogbuttonclicklistener listener,boolean isNeedEdit) {
        super(context, R.style.mydialog);
        this.context = context;
        this.title = title;
        this.message = message;
        this.requestcode = requestcode;
        this.listener = listener;
        this.isNeedEdit = isNeedEdit;
    }

    @Override
    protected void onCreate(Bundle savedinstancestate) {
        super.onCreate(savedinstancestate);
        setContentView(R.layout.dialog_view);

        tvtitle = (TextView) findViewById(R.id.tvalertdialogtitle);
        tvmessage = (TextView) findViewById(R.id.message_txt);

        btnpositive = (TextView) findViewById(R.id.btnalertdialogpositive);
        btnnegative = (TextView) findViewById(R.id.btnalertdialognegative);

        tvtitle.setText(title);
        tvmessage.setText(message);

        btnpositive.setOnClickListener(this);
        btnnegative.setOnClickListener(this);

        // Hiding the message view does not stop the positive button from reading it, so the
        // listener still receives the message text.
        if(!isNeedEdit){
            tvmessage.setVisibility(View.GONE);
        }
        // Text from setContent replaces the constructor message. TextUtils.isEmpty is true for
        // null or empty, so either keeps the message.
        if(!TextUtils.isEmpty(inValue)){
            tvmessage.setText(inValue);
        }
    }

    public void setContent(String content){
        inValue = content;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnalertdialogpositive:
                listener.ondialogbuttonclick(requestcode, true,tvmessage.getText().toString());
                break;
            case R.id.btnalertdialognegative:
                listener.ondialogbuttonclick(requestcode, false,"");
                break;

            default:
                break;
        }
        // Runs after every click, including ids that match neither case, so the dialog closes once
        // the listener returns.
        dismiss();
    }
}
