/*
 * Provides an editor for a push-message template, which always starts with the MESSAGE_TITLE
 * prefix and can contain the placeholders {序列号}, {快递公司} and {货架号}. initView wires the EditText, a
 * length filter, a live counter and a key listener. The key listener deletes a placeholder as one
 * unit and blocks deletes that would reach into the prefix. initIntent then loads an optional
 * PushModel2 from the intent and shows its content through ModelUtil.doModelContentTrans. onClick
 * inserts placeholders at the cursor, clears back to the prefix, or uploads the text through
 * sendReq, which converts it with ModelUtil.doModelContent before posting.
 */
package com.valteria.courier.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valteria.courier.BaseActivity;
import com.valteria.courier.R;
import com.valteria.courier.adapter.ModelAdapter;
import com.valteria.courier.model.PushModel2;
import com.valteria.courier.net.HttpUtils;
import com.valteria.courier.utils.JsonUtil;
import com.valteria.courier.utils.LoginUtil;
import com.valteria.courier.utils.ModelUtil;
import com.valteria.courier.utils.SoftUtil;
import com.valteria.courier.view.AddModelView;
import com.valteria.courier.view.TitleLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class EditModelActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView vModelRcv;
    private Button vUploadBtn;
    private EditText vModelEdit;
    private AddModelView vAddSerLayout, vAddExpressLayout, vAddShelfLayout, vAddClearLayout;

    private ModelAdapter modelAdapter;
    private TextView vCountTxt;
    private int editLength = 0;
    /**
     * Mirror of the EditText's text, refreshed by the text watcher after every change.
     */
    private String pushTxt = "";
    private TitleLayout vTitleLayout;
    private PushModel2 pushModel2;

    private List<PushModel2> pushModelList = new ArrayList<>();
    /**
     * Scratch state set at the start of each onClick: the cursor position and the live Editable
     * that placeholders are written into.
     */
    int index = 0;
    Editable edit = null;
    /**
     * Prefix every template keeps: the key listener refuses deletes at or before its end, and the
     * clear action keeps it.
     */
    public static final String MESSAGE_TITLE="【十万伙集】";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting2);
        // initView must run before initIntent, because initIntent writes into the EditText that
        // initView looks up.
        initView();
        initIntent();
    }

    private void initView() {
        vModelRcv = (RecyclerView) findViewById(R.id.model_rcv);
        vUploadBtn = (Button) findViewById(R.id.upload_btn);
        vAddSerLayout = (AddModelView) findViewById(R.id.add_ser_layout);
        vAddExpressLayout = (AddModelView) findViewById(R.id.add_express_layout);
        vAddShelfLayout = (AddModelView) findViewById(R.id.add_shelf_layout);
        vAddClearLayout = (AddModelView) findViewById(R.id.add_clear_layout);
        vCountTxt = (TextView) findViewById(R.id.count_txt);
        vAddSerLayout.setOnClickListener(this);
        vAddExpressLayout.setOnClickListener(this);
        vAddShelfLayout.setOnClickListener(this);
        vAddClearLayout.setOnClickListener(this);
        vUploadBtn.setOnClickListener(this);
        vModelEdit = (EditText) findViewById(R.id.model_edit);
        vModelEdit.setText(MESSAGE_TITLE);
        pushTxt = vModelEdit.getText().toString();

        // Moves the cursor after the prefix so that typing continues behind it.
        vModelEdit.setSelection(vModelEdit
                .getText().toString().length());
        // Caps the text length at the value ModelUtil.factCodes() returns. setText also runs
        // through this filter, so it applies to the content that initIntent loads as well.
        InputFilter[] filters = {new InputFilter.LengthFilter(ModelUtil.factCodes())};





        // The first count is the plain length, so the prefix alone shows "6/70". After any change,
        // the watcher recomputes the count with ModelUtil.addCode.
        vCountTxt.setText(vModelEdit.getText().toString().length() + "/70");
        vModelEdit.setFilters(filters);
        vModelEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String  t =charSequence.toString();
                // Recomputed from ModelUtil.addCode over the whole text, not over the changed
                // span.
                vCountTxt.setText(ModelUtil.addCode(vModelEdit.getText().toString())+"/70");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                pushTxt = vModelEdit.getText().toString();
            }
        });

        vModelRcv.setLayoutManager(new LinearLayoutManager(this));
        vAddSerLayout.setTitleAndImg("序列号",0);
        vAddExpressLayout.setTitleAndImg("快递公司",0);
        vAddShelfLayout.setTitleAndImg("货架号",0);
        vAddClearLayout.setTitleAndImg("清空内容", R.drawable.model_delete_img);

        vModelEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Deleting inside a placeholder removes the whole placeholder
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    int   selectionStart = vModelEdit.getSelectionStart();
                    Log.i("GFH","selectionStart===="+selectionStart);
                    Log.i("GFH","vModelEdit.getText().toString()=="+vModelEdit.getText().toString()+";;;");
                    Log.i("GFH","vModelEdit.getText().toString().indexOf(mList.get(i).getBookName(), lastPos)="+            vModelEdit.getText().toString().indexOf("{快递公司}"));
                     // Checks one placeholder at a time, using only its first occurrence. For
                     // "【十万伙集】{序列号}", {序列号} starts at index 6 and is 5 chars long. A cursor at 7
                     // through 11 removes it, while a cursor at 6 sits before the brace and falls
                     // through.
                     if(vModelEdit.getText().toString().indexOf("{快递公司}")!=-1&&selectionStart>vModelEdit.getText().toString().indexOf("{快递公司}")
                             &&selectionStart<=(vModelEdit.getText().toString().indexOf("{快递公司}")+"{快递公司}".length())){
                         // replace drops every copy of this placeholder, not only the one under
                         // the cursor. Returning true stops the EditText from also deleting a
                         // character.
                         vModelEdit.setText(vModelEdit.getText().toString().replace("{快递公司}",""));
                         // setText leaves the cursor at the start, so it is moved to the end.
                         vModelEdit.setSelection(vModelEdit.getText().toString().length());
                         return true;
                     }else  if(vModelEdit.getText().toString().indexOf("{序列号}")!=-1&&selectionStart>vModelEdit.getText().toString().indexOf("{序列号}")
                             &&selectionStart<=(vModelEdit.getText().toString().indexOf("{序列号}")+"{序列号}".length())){
                         vModelEdit.setText(vModelEdit.getText().toString().replace("{序列号}",""));
                         vModelEdit.setSelection(vModelEdit.getText().toString().length());
                         return true;
                     }else  if(vModelEdit.getText().toString().indexOf("{货架号}")!=-1&&selectionStart>vModelEdit.getText().toString().indexOf("{货架号}")
                             &&selectionStart<=(vModelEdit.getText().toString().indexOf("{货架号}")+"{货架号}".length())){
                         vModelEdit.setText(vModelEdit.getText().toString().replace("{货架号}",""));
                         vModelEdit.setSelection(vModelEdit.getText().toString().length());
                         return true;
                     }

                }

                // The title prefix itself cannot be deleted
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // Runs on both key down and key up. With the 6-char prefix, any delete is
                    // swallowed when the text is 6 chars or shorter, or when the cursor is at
                    // index 6 or earlier.
                    if(vModelEdit.getText().toString().length()<=MESSAGE_TITLE.length()
                            || vModelEdit.getSelectionStart()<=MESSAGE_TITLE.length()){
                        return true;
                    }
                }



                // Any other key, or a delete past the prefix, goes to the EditText's normal
                // handling.
                return false;
            }
        });

        vTitleLayout = (TitleLayout) findViewById(R.id.title_layout);
        vTitleLayout.setNullBg();
        vTitleLayout.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        vTitleLayout.setvTitle("编辑推送模板");
    }

    private void initIntent() {
        // Optional extra: without it the editor keeps only the prefix, and the upload button does
        // nothing.
        pushModel2 = (PushModel2) getIntent().getSerializableExtra("model_data");
        if(pushModel2!=null){
            // Stored content is converted for display here; sendReq applies
            // ModelUtil.doModelContent when sending it back.
            vModelEdit.setText(ModelUtil.doModelContentTrans(pushModel2.getContent()));
            Log.i("GFH","id========"+pushModel2.getId());
        }
        vModelEdit.setSelection(vModelEdit.getText().toString().length());
    }




    /**
     * Sends the edited template for the given model id. A user who is not logged in is sent to
     * login and nothing is posted.
     */
    private void sendReq(Long id,String modelContet) {
        boolean isLogin = LoginUtil.isLogin(context);
        if (!isLogin) {
            jumpLogin();
        } else {
            SoftUtil.hideSoft(EditModelActivity.this, vModelEdit);
            showLoading();
            Map<String, String> map = new HashMap<>();
            map.put("id", "" + id);
            // The id is sent as a string, and type is always "0".
            map.put("type", "0");
            map.put("content", ModelUtil.doModelContent(modelContet));
            HttpUtils.doPost("https://api.example/scan/pushmodel/v2/uploadushModel.shtml", map, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure only hides the loading indicator; no message is shown.
                    dismissLoading();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    dismissLoading();
                    // A non-2xx response shows nothing. A 2xx response shows either a success tip
                    // or the server's message.
                    if (response.isSuccessful()) {
                        final String responseStr = response.body().string();
                        if (JsonUtil.isSuccess(responseStr)) {
                            // The OkHttp callback is not the UI thread, so the tip is posted
                            // through runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showTip("修改成功!");
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showTip(JsonUtil.getMsg(responseStr));
                                }
                            });
                        }
                    }
                    response.close();
                }
            },context);
        }
    }

    @Override
    public void onClick(View view) {
        // getSelectionStart is -1 when there is no selection, so the bounds check below covers
        // that case.
        index = vModelEdit.getSelectionStart();
        edit = vModelEdit.getEditableText();
        switch (view.getId()) {
            case R.id.add_ser_layout:
                // Appends when the cursor is at or past the end, and otherwise inserts at the
                // cursor. For "【十万伙集】ab" with the cursor at 6, the result is "【十万伙集】{序列号}ab".
                if (index < 0|| index >= edit.length()) {
                    edit.append("{序列号}");
                } else {
                    edit.insert(index, "{序列号}");
                }
                // The cursor moves to the end even when the placeholder went into the middle.
                vModelEdit.setSelection(vModelEdit
                        .getText().toString().length());
                break;
            case R.id.add_express_layout:
                if (index < 0|| index >= edit.length()) {
                    edit.append("{快递公司}");
                } else {
                    edit.insert(index, "{快递公司}");
                }
                vModelEdit.setSelection(vModelEdit
                        .getText().toString().length());
                break;
            case R.id.add_shelf_layout:
                if (index < 0|| index >= edit.length()) {
                    edit.append("{货架号}");
                } else {
                    edit.insert(index, "{货架号}");
                }
                vModelEdit.setSelection(vModelEdit.getText().toString().length());
                break;
            case R.id.add_clear_layout:
                // Keeps the first min(6, length) chars. "【十万伙集】abc" becomes "【十万伙集】", and a
                // shorter text is kept as it is.
                vModelEdit.setText(vModelEdit.getText().toString().substring(0,Math.min(MESSAGE_TITLE.length(),vModelEdit.getText().length())));
                vModelEdit.setSelection(vModelEdit.getText().toString().length());
                break;
            case R.id.upload_btn:
                if(pushModel2!=null){
                    // Upload only happens for a model that was passed in, since its id is needed.
                    sendReq(pushModel2.getId(),vModelEdit.getText().toString());
                }
                break;
        }
    }
}
