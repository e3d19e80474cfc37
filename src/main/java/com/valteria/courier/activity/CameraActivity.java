/*
 * Full-screen scanning screen. The camera view hands each recognised PhoneScan to onSuccess, which
 * gives it a code and appends it to a list shown in a RecyclerView, up to 20 entries. The courier
 * company list is fetched on start and picked from a dialog. The send button posts the scanned
 * list with the chosen company id, and a successful reply clears the list through the handler. An
 * optional shelf mode prefixes each code with shelf and floor, and once permissions are granted a
 * language data file is copied from assets and the screen restarts.
 */
package com.valteria.courier.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valteria.courier.BaseActivity;
import com.valteria.courier.R;
import com.valteria.courier.adapter.PhoneScanAdapter;
import com.valteria.courier.model.ExpressCompany;
import com.valteria.courier.model.PhoneScan;
import com.valteria.courier.net.HttpInterfaces;
import com.valteria.courier.net.HttpUtils;
import com.valteria.courier.utils.CameraView;
import com.valteria.courier.utils.JsonUtil;
import com.valteria.courier.view.CustomSwitch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

/**
 * This class is its own click listener, scan callback and switch callback, and init registers it
 * for each.
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener, CameraView.IScanCallback, CustomSwitch.ISwitchCallback {
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";
    /**
     * Holds 56dp and 3dp converted to pixels in init through Dp2Px.
     */
    int height;
    int distanceHeight;
    private CameraView cameraView;
    private List<PhoneScan> phoneScans = new ArrayList<>();
    private RecyclerView vPhoneRcv;
    private CustomSwitch vSwitchBtn;
    private MediaPlayer mp;
    private PhoneScanAdapter phoneScanAdapter;
    /**
     * Set before an entry is queued to the UI thread and cleared once the entry is added, so
     * onSuccess drops scans that arrive in between. Being volatile, writes made in the UI task are
     * visible to the thread running onSuccess.
     */
    private volatile boolean isLocking = false;
    /**
     * Running number appended to each entry's code. It starts at 1, increases after every add or
     * cancel, and is not reset when the list is cleared.
     */
    private int code = 1;
    private LinearLayout vShelvesLayout;
    private EditText vShelvesEdit, vFloorEdit;
    private TextView vSendPush, vTitleTxt;
    /**
     * Stays -1 until a company is chosen in ShowChoise; sendPushs refuses to send while it is
     * negative.
     */
    private int expressIndex = -1;
    private List<ExpressCompany> expressCompanys = new ArrayList<>();
    private static final int REQUEST_CODE_SCAN = 0;
    private static final String DEFAULT_LANGUAGE = "eng";
    private static final String DEFAULT_LANGUAGE_NAME = DEFAULT_LANGUAGE + ".traineddata";
    /**
     * Size limit for the list; at 20 entries, onSuccess rejects further scans.
     */
    private static final int MAX_MESSAGE = 20;
    /**
     * Evaluated when the class loads. LANGUAGE_PATH joins the external storage root, the tessdata
     * folder and eng.traineddata.
     */
    private static final String DATA_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath() + File.separator;
    private static final String tessdata = DATA_PATH + File.separator + "tessdata";
    private static final String LANGUAGE_PATH = tessdata + File.separator + DEFAULT_LANGUAGE_NAME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_scan);
        init();
        // Requested at once; until the reply arrives, the chooser dialog lists no companies.
        queryExpress();
    }

    /**
     * 初始化
     */
    private void init() {
        vShelvesLayout = (LinearLayout) findViewById(R.id.shelves_layout);
        vSwitchBtn = (CustomSwitch) findViewById(R.id.switch_btn);
        vShelvesEdit = (EditText) findViewById(R.id.shelves_edit);
        vFloorEdit = (EditText) findViewById(R.id.floor_edit);
        vSendPush = (TextView) findViewById(R.id.send_push);
        vTitleTxt = (TextView) findViewById(R.id.title_txt);
        vTitleTxt.setHint("请选择快递公司");
        vPhoneRcv = (RecyclerView) findViewById(R.id.phone_rcv);
        height = Dp2Px(this, 56);
        distanceHeight = Dp2Px(this, 3);
        phoneScanAdapter = new PhoneScanAdapter(this, phoneScans);
        cameraView = (CameraView) findViewById(R.id.main_camera);
        ImageView img = (ImageView) findViewById(R.id.main_image);
        cameraView.setTag(R.id.tag_img, img);
        vSendPush.setOnClickListener(this);
        vPhoneRcv.setLayoutManager(new LinearLayoutManager(this));
        vPhoneRcv.setAdapter(phoneScanAdapter);
        vPhoneRcv.setItemAnimator(new DefaultItemAnimator());
        cameraView.setIScanCallback(this);
        mp = MediaPlayer.create(this, R.raw.aa);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If any one of the three permissions is missing, all three are requested; the result
            // comes to onRequestPermissionsResult with request code 0.
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
            }
        }
        vSwitchBtn.setiSwitchCallback(this);
        vTitleTxt.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE given the
                // order of the request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After copying, a fresh instance of this screen starts and this one finishes,
                    // so init runs again with the permissions in place.
                    copyToSD(LANGUAGE_PATH, DEFAULT_LANGUAGE_NAME);
                    Intent i = new Intent();
                    i.setClass(this, CameraActivity.class);
                    startActivity(i);
                    finish();
                }
                break;
        }
    }

    public void copyToSD(String path, String name) {
        //创建目标文件
        {
            File f = new File(path);
            // Any existing file is deleted and recreated empty, with parent folders made first, so
            // each copy overwrites the previous one.
            if (f.exists()) {
                f.delete();
            }
            if (!f.exists()) {
                File p = new File(f.getParent());
                if (!p.exists()) {
                    p.mkdirs();
                }

                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            //打开assets中的文件
            is = getAssets().open(name);

            //目标文件输出流
            File file = new File(path);
            os = new FileOutputStream(file);

            //复制
            byte[] bytes = new byte[2048];
            int len;

            while ((len = is.read(bytes)) != -1) {
                os.write(bytes, 0, len);
            }

            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing errors, like copy errors, are printed and not rethrown, so the caller goes
            // on either way.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * dp转px
     *
     * @param context 上下文
     * @param dp      dp值
     * @return 像素值
     */
    public int Dp2Px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 56dp at density 2.75 gives 154.0
        // + 0.5, which becomes 154, and 3dp at 1.5 gives 4.5 + 0.5, which becomes 5.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.title_txt:
                ShowChoise();
                break;
            case R.id.send_push:
                sendPushs();
                break;
        }
    }

    /**
     * 推送
     */
    private void sendPushs() {
        // An empty list has nothing to send, and no tip is shown.
        if (phoneScans.size() == 0) {
            return;
        }
        if (expressIndex < 0) {
            showTip("请选择快递公司!");
            return;
        }
        showLoading();
        try {
            // The list is serialised to a JSON array and URL-encoded as UTF-8 for the json form
            // field; expressId is the id of the company at expressIndex.
            String json = URLEncoder.encode(JSON.toJSON(phoneScans).toString(), "utf-8");
            Map<String, String> map = new HashMap<String, String>();
            map.put("json", json);
            map.put("expressId", expressCompanys.get(expressIndex).getId() + "");
            HttpUtils.doPost(HttpInterfaces.I_SCAN_WARE_HOUSING, map, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    dismissLoading();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Loading is hidden on every reply. The body is read and discarded, and only a
                    // successful reply clears the list, through handler message 2, so the clear
                    // runs on the main thread.
                    dismissLoading();
                    if (response.isSuccessful()) {
                        response.body().string();
                        showM(2, 2);
                    }
                    response.close();
                }
            }, this);
        } catch (Exception e) {
            // Failures while encoding or building the request only hide the loading dialog.
            dismissLoading();
        }
    }

    /**
     * The handler runs handleMessage on the thread that created it, which is the main thread here
     * because it is built while the activity is constructed.
     */
    private void showM(int messageid, Object o) {
        Message m = handler.obtainMessage();
        m.what = messageid;
        m.obj = o;
        handler.sendMessage(m);
    }


    @Override
    public void onSuccess(final PhoneScan phoneScan) {
        // This check comes before the lock: at 20 entries, each further scan shows the limit toast
        // (message 0) and is dropped.
        if (phoneScans.size() >= MAX_MESSAGE) {
            showM(0, 0);
            return;
        }
        // Scans that come in while an add is pending are dropped silently.
        if (!isLocking) {
            if (phoneScans.size() > 0) {
                String beforeMobile = phoneScans.get(phoneScans.size() - 1).getMobile().trim();
                String nowMoblie = phoneScan.getMobile().trim();
                // Only the last entry is compared, after trimming, so the same number scanned
                // twice in a row is kept once, while A, B, A keeps all three.
                if (beforeMobile.equals(nowMoblie)) {
                    return;
                }
            }
            if (vSwitchBtn.isOpen()) {
                String shelves = vShelvesEdit.getText().toString().trim();
                String floor = vFloorEdit.getText().toString().trim();
                // In shelf mode both fields must be filled; otherwise message 1 shows a toast and
                // the scan is dropped.
                if (TextUtils.isEmpty(shelves) || TextUtils.isEmpty(floor)) {
                    showM(1, 1);
                    return;
                }
                // With shelf 3, floor 2 and code 7 the entry code is 3-2-7; without shelf mode it
                // is just 7.
                phoneScan.setCode(shelves + "-" + floor + "-" + code);
            } else {
                phoneScan.setCode(code + "");
            }
            // The list is changed only inside the UI task, which adds the entry, releases the lock
            // and then increments code.
            isLocking = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    phoneScans.add(phoneScan);
                    phoneScanAdapter.notifyDataSetChanged();
                    isLocking = false;
                    code++;
                }
            });
        }
    }

    /**
     * Handler 显示提示信息及清空列表
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 shows the size-limit toast, message 1 shows the missing-shelf toast, and
            // message 2 clears the list after a successful send.
            switch (msg.what) {
                case 0:
                    Toast.makeText(CameraActivity.this, "一次最多群发" + MAX_MESSAGE + "个", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(CameraActivity.this, "启用货架必须填写货架和层级", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    phoneScans.clear();
                    phoneScanAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 获取精确扫码
         */
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            // With request code 0 and RESULT_OK, the decoded text becomes the express number of
            // the last entry; the bitmap extra is read alongside it.
            if (data != null) {
                String content = data.getStringExtra(DECODED_CONTENT_KEY);
                Bitmap bitmap = data.getParcelableExtra(DECODED_BITMAP_KEY);

                if (phoneScans.size() > 0) {
                    PhoneScan s = phoneScans.get(phoneScans.size() - 1);
                    s.setExpressno(content);
                    // The code is overwritten with the plain counter, which drops any shelf
                    // prefix, and the counter then increases as it does for a new entry.
                    s.setCode(code + "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            phoneScanAdapter.notifyDataSetChanged();
                            isLocking = false;
                            code++;
                        }
                    });
                }

            }
        } else {
            // Any cancelled result, whatever its request code, removes the last entry; code still
            // increases, so that entry's number is not reused.
            if (resultCode == RESULT_CANCELED) {
                if (phoneScans.size() > 0) {
                    phoneScans.remove(phoneScans.size() - 1);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            phoneScanAdapter.notifyDataSetChanged();
                            isLocking = false;
                            code++;
                        }
                    });
                }
            }
        }
    }

    /**
     * 查询快递公司列表
     */
    private void queryExpress() {
        try {
            Map<String, String> map = new HashMap<String, String>();
            // Posts an empty form. The reply's content, as extracted by JsonUtil.getContent, is
            // parsed into ExpressCompany objects.
            HttpUtils.doPost("https://www.courier-app.example/scan/wareHouse/queryExpressCompany.shtml", map, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    dismissLoading();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    dismissLoading();
                    if (response.isSuccessful()) {
                        String responseStr = response.body().string();
                        try {
                            // The list is cleared before parsing, so if getContent throws
                            // JSONException the list is left empty.
                            expressCompanys.clear();
                            expressCompanys.addAll(JSON.parseArray(JsonUtil.getContent(responseStr), ExpressCompany.class));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    response.close();
                }
            }, this);
        } catch (Exception e) {
        }
    }

    private void ShowChoise() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("请选择快递公司");
        // Names are copied at the moment the title is tapped, so the dialog's which index matches
        // the expressCompanys index that sendPushs reads.
        int size = expressCompanys.size();
        final String[] expresses = new String[size];
        for (int i = 0; i < size; i++) {
            expresses[i] = expressCompanys.get(i).getExpress();
        }
        //    列表选择快递公司，选中后记录索引并显示名称
        builder.setItems(expresses, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                expressIndex = which;
                vTitleTxt.setText(expresses[which]);
            }
        });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player created in init.
        if (mp != null) {
            mp.release();
        }
    }

    @Override
    public void onSwitch(boolean isOpen) {
        // Turning shelf mode off hides the fields and clears them, so reopening it needs new
        // values before scans are accepted.
        if (isOpen) {
            vShelvesLayout.setVisibility(View.VISIBLE);
        } else {
            vShelvesLayout.setVisibility(View.GONE);
            vFloorEdit.setText("");
            vShelvesEdit.setText("");
        }
    }
}
