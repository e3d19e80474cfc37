/*
 * Logs the user in with a username and password, then opens HomeActivity. If LoginUtil already
 * reports a login, onCreate goes straight to HomeActivity. Otherwise doLogin posts the trimmed
 * username and a hashed password. On a "success" code it saves the response's content object as an
 * Admin under "LOGIN_DATA_USER" and moves on. Network failures and server error messages reach the
 * user as toasts through a main-thread Handler, because the HTTP callback runs off the UI thread.
 */
package com.valteria.courier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valteria.courier.BaseActivity;
import com.valteria.courier.R;
import com.valteria.courier.model.Admin;
import com.valteria.courier.net.HttpUtils;
import com.valteria.courier.utils.LoginUtil;
import com.valteria.courier.utils.MD5andKL;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {


    private EditText vUsername;
    private EditText vPassword;
    private Button vLoginBtn;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // This path skips the login screen. initView still runs because finish does not return
        // from onCreate.
        if(LoginUtil.isLogin(this)){
            Admin admin = (Admin) LoginUtil.readData(this, "LOGIN_DATA_USER", Admin.class);
            startActivity(new Intent(this,HomeActivity.class));
            finish();
        }
        initView();
    }

    private void initView() {
        vUsername = (EditText) findViewById(R.id.username);
        vPassword = (EditText) findViewById(R.id.password);
        vLoginBtn = (Button) findViewById(R.id.login_btn);
        vLoginBtn.setOnClickListener(this);
    }

    private void doLogin(){
        String  username = vUsername.getText().toString();
        String  password = vPassword.getText().toString();
        // Both fields must be non-empty before any request is sent. Each failing check shows its
        // own toast and returns.
        if(TextUtils.isEmpty(username)){
            Toast.makeText(this, "用户名不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(password)){
            Toast.makeText(this, "密码不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("username",username.trim());
        // Trims the password, then sends MD5andKL.MD5 of it instead of the raw text.
        map.put("password", MD5andKL.MD5(password.trim()));
        HttpUtils.doPost("https://api.example:8088/push/user/login.shtml", map, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissLoading();
                // Reports the failure through the handler, since this callback cannot show a toast
                // directly.
                sendHandlerMessage(0, "请求失败");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissLoading();
                if(response.isSuccessful()){
                    final String  responseStr = response.body().string();
                    // The first parse reads only the top-level code and msg. The user fields are
                    // then parsed again from the nested "content" object.
                    Admin admin = JSON.parseObject(responseStr,Admin.class);
                    if(admin.getCode().equals("success")){
                        try {
                            JSONObject jsonObject = new JSONObject(responseStr);
                            jsonObject = jsonObject.getJSONObject("content");
                            String  content = jsonObject.toString();
                            admin = JSON.parseObject(content,Admin.class);

                            // Saved under the same key that onCreate reads, so the next launch
                            // skips this screen.
                            LoginUtil.saveData(LoginActivity.this,admin,"LOGIN_DATA_USER");//存入登录成功信息
                            Intent  intent = new Intent();
                            intent.setClass(LoginActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // The server's msg is shown as a long toast. A non-2xx response shows
                        // nothing.
                        sendHandlerMessage(0,admin.getMsg());
                    }
                }
            }
        }, LoginActivity.this);

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch(id){
            case R.id.login_btn:
                doLogin();
                break;
        }
    }

    /**
     * Built during activity construction on the main thread, so handleMessage runs there. what 0
     * shows msg.obj as a long toast, and other codes are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int code = msg.what;
            switch (code) {
                case 0:
                    Toast.makeText(LoginActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private void sendHandlerMessage(int code,String  message){
        // obtainMessage reuses a pooled Message that is bound to this handler.
        Message msg = handler.obtainMessage();
        msg.what = code;
        msg.obj = message;
        handler.sendMessage(msg);
    }


}
