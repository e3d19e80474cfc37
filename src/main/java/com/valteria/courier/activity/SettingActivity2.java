/*
 * Lets the user compose a push-message template in an edit field that always starts with a fixed
 * title prefix, insert placeholder tokens at the cursor, and upload it, while a list shows the
 * templates already stored on the server. initView wires the widgets and their listeners, then
 * initData fetches the stored templates into pushModelList, which the shared ModelAdapter
 * displays. Uploading through sendReq and deleting through onDelete/sendDeleteReq each post a
 * request and, on success, call initData again so the list reflects the server. Network callbacks
 * touch the list, adapter and tips only inside runOnUiThread.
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

import com.alibaba.fastjson.JSON;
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
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Acts as the click handler for the token buttons, the clear button and the upload button, and as
 * the adapter's delete listener so list rows can remove templates.
 */
public class SettingActivity2 extends BaseActivity
        implements View.OnClickListener, ModelAdapter.IDeleteListener {
    private TitleLayout vTitleLayout;
    private RecyclerView vModelRcv;
    private EditText vModelEdit;
    private AddModelView vAddSerLayout, vAddExpressLayout, vAddShelfLayout, vAddClearLayout;
    private Button vUploadBtn;
    private TextView vCountTxt;
    private ModelAdapter modelAdapter;
    private int editLength = 0;
    /**
     * Mirrors the edit field's text; set once after the title is written and refreshed after every
     * text change.
     */
    private String pushTxt = "";
    /**
     * Shared with modelAdapter, which keeps this same instance, so it is cleared and refilled in
     * place rather than replaced.
     */
    private List<PushModel2> pushModelList = new ArrayList<>();
    /**
     * Prefix written into the edit field at start; the key listener and the clear button both keep
     * this many leading characters from being removed.
     */
    public static final String MESSAGE_TITLE = "【示例驿站】";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting2);
        initView();
        initData();
    }

    /**
     * Order matters here: the title is written before the length filter and the watcher are
     * attached, and the adapter is built on pushModelList before initData can fill it.
     */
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
        // Puts the cursor after the title so typing continues after the prefix.
        vModelEdit.setSelection(vModelEdit.getText().toString().length());
        // The input cap comes from ModelUtil.factCodes() and is applied as a plain
        // character-length filter.
        InputFilter[] filters = { new InputFilter.LengthFilter(ModelUtil.factCodes())};
        vCountTxt.setText(vModelEdit.getText().toString().length()+"/"+70);
        vModelEdit.setFilters(filters);
        vModelEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String content = charSequence.toString();
                // The counter shows ModelUtil.addCode of the current text over a fixed 70,
                // recomputed on every change.
                vCountTxt.setText(ModelUtil.addCode(vModelEdit.getText().toString())+"/"+70);

            }

            @Override
            public void afterTextChanged(Editable editable) {
                pushTxt = vModelEdit.getText().toString();
            }
        });
        vModelRcv.setLayoutManager(new LinearLayoutManager(this));
        vAddSerLayout.setTitleAndImg("序列号", 0);
        vAddExpressLayout.setTitleAndImg("快递公司", 0);
        vAddShelfLayout.setTitleAndImg("货架号", 0);
        vAddClearLayout.setTitleAndImg("清空内容", R.drawable.model_delete_img);
        vModelEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the key-down of delete is handled, so one press removes at most one kind of
                // token. Each check compares the cursor with the first occurrence of a token: with
                // a 6-character title followed by a 5-character token at index 6, a cursor at 7
                // through 11 lies inside or right after it and triggers removal, while a cursor at
                // 6 does not.
                if (i == KeyEvent.KEYCODE_DEL&&keyEvent.getAction() == KeyEvent.ACTION_DOWN) {   //监听按键
                    int selectionStart = vModelEdit.getSelectionStart();
                    Log.i("GFH","selectionStart===="+selectionStart);
                    Log.i("GFH","vModelEdit.getText().toString()=="+vModelEdit.getText().toString()+";;;");
                    Log.i("GFH","vModelEdit.getText().toString().indexOf(mList.get(i).getBookName(), lastPos)="+vModelEdit.getText().toString().indexOf("{快递公司}"));
                    if(vModelEdit.getText().toString().indexOf("{快递公司}") != -1
                            && (selectionStart > vModelEdit.getText().toString().indexOf("{快递公司}")
                            && selectionStart <= vModelEdit.getText().toString().indexOf("{快递公司}")+("{快递公司}").length())) {
                        // replace removes every copy of this token, not only the one at the
                        // cursor, and setText resets the selection, so the cursor is moved to the
                        // end. Returning true stops the default single-character delete.
                        vModelEdit.setText(vModelEdit.getText().toString().replace("{快递公司}",""));
                        vModelEdit.setSelection(vModelEdit.getText().toString().length());
                        return true;
                    }
                    if(vModelEdit.getText().toString().indexOf("{序列号}") != -1
                            && (selectionStart > vModelEdit.getText().toString().indexOf("{序列号}")
                            && selectionStart <= vModelEdit.getText().toString().indexOf("{序列号}")+("{序列号}").length())) {
                        vModelEdit.setText(vModelEdit.getText().toString().replace("{序列号}",""));
                        vModelEdit.setSelection(vModelEdit.getText().toString().length());
                        return true;
                    }
                    if(vModelEdit.getText().toString().indexOf("{货架号}") != -1
                            && (selectionStart > vModelEdit.getText().toString().indexOf("{货架号}")
                            && selectionStart <= vModelEdit.getText().toString().indexOf("{货架号}")+("{货架号}").length())) {
                        vModelEdit.setText(vModelEdit.getText().toString().replace("{货架号}",""));
                        vModelEdit.setSelection(vModelEdit.getText().toString().length());
                        return true;
                    }
                }
                // Consume delete once only the title is left or the cursor is in it, so the title can't be erased
                return  i == KeyEvent.KEYCODE_DEL && (vModelEdit.getText().toString().length()<=MESSAGE_TITLE.length()
                        || vModelEdit.getSelectionStart()<=MESSAGE_TITLE.length());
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
        vTitleLayout.setvTitle("设置推送模板");

        modelAdapter = new ModelAdapter(this,pushModelList);
        vModelRcv.setAdapter(modelAdapter);
        modelAdapter.setmIDeleteListener(this);
    }
    /**
     * Requests the stored templates with type 0. A failure only hides the loading indicator, and
     * the list keeps its previous contents.
     */
    private void initData() {
        try {
            Map<String,String> map = new HashMap<>();
            map.put("type","0");
            HttpUtils.doPost("https://www.courier.example/scan/pushmodel/v2/queryPushModel.shtml", map, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    dismissLoading();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    dismissLoading();
                    if(response.isSuccessful()) {
                        // The body is read into a string once, since the same string feeds the log
                        // and the parser.
                        final String responseStr = response.body().string();
                        Log.i("GFH", "查询模板结果==" + responseStr);
                        try {
                            // The template array is taken from the response through
                            // JsonUtil.getContent; if it can't be parsed, the error is only logged
                            // and the list is left unchanged.
                            final List<PushModel2> list = JSON.parseArray(JsonUtil.getContent(responseStr),PushModel2.class);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The list is emptied and refilled in place so the adapter,
                                    // which holds the same list, sees the new items after
                                    // notifyDataSetChanged.
                                    pushModelList.clear();
                                    pushModelList.addAll(list);
                                    // With exactly one template it is marked checked and saved
                                    // under MODEL_DATA; with zero or several, nothing is saved
                                    // here.
                                    if(pushModelList.size()==1) {
                                        pushModelList.get(0).setChecked(true);
                                        LoginUtil.saveData(context,pushModelList.get(0), "MODEL_DATA");
                                    }
                                    if(modelAdapter != null) {
                                        modelAdapter.notifyDataSetChanged();
                                    }

                                }
                            });
                        } catch (JSONException | com.alibaba.fastjson.JSONException e) {
                            Log.e("GFH", "异常问题===" + e.toString());
                            e.printStackTrace();
                        }
                    }
                    response.close();
                }
            },SettingActivity2.this);
        } catch (Exception e) {

        }


    }
    /**
     * Scratch state for onClick, reloaded from the edit field on each click.
     */
    boolean isSyEnd = false;
    int index = 0;
    Editable edit = null;
    @Override
    public void onClick(View view) {
        index = vModelEdit.getSelectionStart();
     edit = vModelEdit.getEditableText();
        switch (view.getId()) {
            case R.id.add_ser_layout:
                // For example, with 10 characters and the cursor at 10, index >= length appends;
                // with the cursor at 3, the token goes in at position 3.
                if(index < 0 || index >= edit.length()){
                    edit.append("{序列号}");
                }else{
                    edit.insert(index,"{序列号}");
                }
                vModelEdit.setSelection(vModelEdit.getText().toString().length());
                break;
            case R.id.add_express_layout:
                if(index < 0 || index >= edit.length()){
                    edit.append("{快递公司}");
                }else{
                    edit.insert(index,"{快递公司}");
                }
                vModelEdit.setSelection(vModelEdit.getText().toString().length());

                break;
            case R.id.add_shelf_layout:
                if(index < 0 || index >= edit.length()){
                    edit.append("{货架号}");
                }else{
                    edit.insert(index,"{货架号}");
                }
                vModelEdit.setSelection(vModelEdit.getText().toString().length());
                break;
            case R.id.add_clear_layout:
                // Keeps the first min(title length, text length) characters: a 20-character text
                // with a 6-character title is cut back to 6, while a 4-character text stays as it
                // is.
                vModelEdit.setText(vModelEdit.getText().toString().substring(0,Math.min(MESSAGE_TITLE.length(),vModelEdit.getText().length())));
                vModelEdit.setSelection(vModelEdit.getText().toString().length());
                break;
            case R.id.upload_btn:
                // The upload always passes a null id, so the request carries no id field, and
                // surrounding whitespace is trimmed first.
                sendReq(null,vModelEdit.getText().toString().trim());
                break;
        }
    }
    /**
     * Without a login the user is sent to log in and nothing is posted. Otherwise the keyboard is
     * hidden, loading is shown, and the content goes through ModelUtil.doModelContent before it is
     * sent with type 0.
     */
    private void sendReq(final Long id, final String content) {
        boolean isLogin = LoginUtil.isLogin(context);
        if(!isLogin) {
            jumpLogin();
            return;
        } else {
            SoftUtil.hideSoft(this,vModelEdit);
            showLoading();
            Map<String,String> map = new HashMap<>();
            if(id != null) {
                // id is added only when non-null.
                map.put("id",""+id);
            }
            map.put("type","0");
            map.put("content", ModelUtil.doModelContent(content));
            HttpUtils.doPost("https://www.courier.example/scan/pushmodel/v2/uploadushModel.shtml", map, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    dismissLoading();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    dismissLoading();
                    if(response.isSuccessful()) {
                        final String responseStr = response.body().string();
                        Log.i("GFH", "获取推送模板===="+responseStr);

                        // On success the list is reloaded through initData; otherwise the server's
                        // message from JsonUtil.getMsg is shown. A response that isn't successful
                        // shows no tip.
                        if(JsonUtil.isSuccess(responseStr)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    showTip("申请成功!");
                                    initData();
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
                }
            },context);
        }
    }

    @Override
    public void onDelete(final Long id) {
        sendDeleteReq(id);
    }

    /**
     * Follows the same login check and loading flow as sendReq, but always sends the given id with
     * type 0.
     */
    private void sendDeleteReq(final Long id) {
        boolean isLogin = LoginUtil.isLogin(context);
        if(!isLogin) {
            jumpLogin();
            return;
        } else {
            SoftUtil.hideSoft(this,vModelEdit);
            showLoading();
            Map<String,String> map = new HashMap<>();

            // A null id is sent as the text "null" through string concatenation.
            map.put("id",""+id);

            map.put("type","0");
            HttpUtils.doPost("https://www.courier.example/scan/pushmodel/deleteModel.shtml", map, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    dismissLoading();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    dismissLoading();
                    if(response.isSuccessful()) {
                        final String responseStr = response.body().string();
                        Log.i("GFH", "删除推送模板===="+responseStr);

                        if(JsonUtil.isSuccess(responseStr)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    showTip("删除成功!");
                                    // If the locally saved template is the one just deleted, it is
                                    // cleared; Objects.equals also copes with a null id on either
                                    // side. The reload that follows saves a template again when
                                    // exactly one remains.
                                    PushModel2 saveData = (PushModel2)LoginUtil.readData(context,"MODEL_DATA",PushModel2.class);
                                    if(saveData != null && Objects.equals(saveData.getId(), id)) {
                                        LoginUtil.clearModelData(SettingActivity2.this);
                                    }
                                    initData();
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
                }
            },context);
        }
    }
}
