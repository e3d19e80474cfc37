/*
 * Shows three monthly message counts. The view is inflated and its three text fields are bound,
 * then a POST with no parameters goes out. The "content" object of the JSON reply is mapped onto a
 * MonthMessage, whose three counts fill the text fields. initView has to run before initData
 * because the response callback writes to the fields that initView assigns. Network failures,
 * unsuccessful responses and JSON errors leave the texts as the layout set them.
 */
package com.valteria.courier.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteria.courier.BaseFragment;
import com.valteria.courier.R;
import com.valteria.courier.model.MonthMessage;
import com.valteria.courier.net.HttpUtils;
import com.valteria.courier.utils.LoginUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MonthMessageFragment extends BaseFragment
{
    /**
     * Root view kept so initView can look up its children after inflation.
     */
    private View view;
    private TextView vFirstMessageTxt;
    private TextView vSecondMessageTxt;
    private TextView vThirdMessageTxt;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_month_message,container,false);
        initView();
        initData();
        return view;
    }

    private void initView()
    {
        vFirstMessageTxt = (TextView) view.findViewById(R.id.first_message_txt);
        vSecondMessageTxt = (TextView) view.findViewById(R.id.second_message_txt);
        vThirdMessageTxt = (TextView) view.findViewById(R.id.third_message_txt);
    }

    private void initData()
    {
         LoginUtil.isLogin(context);
        Map<String,String> map = new HashMap<>();
        HttpUtils.doPost("https://www.courier-server.example/scan/messageorder/queryMonthMessages.shtml", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    String responseStr = response.body().string();
                    try {
                        // Only the nested "content" object is handed to fastjson; a reply without
                        // it makes getJSONObject throw JSONException, which is caught below, and
                        // nothing is shown.
                        String content = new JSONObject(responseStr).getJSONObject("content").toString();
                        final MonthMessage monthMessage = JSON.parseObject(content,MonthMessage.class);

                        // The text views are changed only through runOnUiThread, since the network
                        // callback may arrive off the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Appending "" picks the CharSequence overload of setText rather
                                // than setText(int), which would treat the count as a resource id;
                                // a null count shows as the text null.
                                vFirstMessageTxt.setText(monthMessage.getFirstMessages()+"");
                                vSecondMessageTxt.setText(monthMessage.getSecondMessages()+"");
                                vThirdMessageTxt.setText(monthMessage.getThirdMessages()+"");
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        },context);

    }
}
