/*
 * Runs the courier scanning screen. A camera preview reports decoded strings, which become
 * PhoneScan rows (phone number, waybill number and a shelf or serial code) that are posted to the
 * warehousing endpoint. The intent's type chooses how the code is built: a serial with an optional
 * letter, shelf-floor-index, or lost-item mode. The station type sets pushType, which picks
 * phone-only entries (addScanResult) or phone-plus-waybill pairs (addMC, then queryIsWared,
 * doNoWare and beginAfterNet). Phone numbers can also come from speech dictation or manual entry
 * dialogs, and they follow the same paths. Shared fields such as currentIndex, barMobile, barCode,
 * orginalMobile and isFinish carry state from scan to scan, and sends happen after each entry or
 * in one batch.
 */
package com.valteria.courier.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.sunflower.FlowerCollector;
import com.valteria.courier.BaseActivity;
import com.valteria.courier.MainApplication;
import com.valteria.courier.R;
import com.valteria.courier.adapter.ExpressAdapter;
import com.valteria.courier.adapter.PhoneScanAdapter;
import com.valteria.courier.model.ExpressCompany;
import com.valteria.courier.model.PhoneScan;
import com.valteria.courier.model.PushModel2;
import com.valteria.courier.net.HttpInterfaces;
import com.valteria.courier.net.HttpUtils;
import com.valteria.courier.utils.FileUtil;
import com.valteria.courier.utils.FlashUtil;
import com.valteria.courier.utils.JsonUtil;
import com.valteria.courier.utils.LoginUtil;
import com.valteria.courier.utils.PhoneUtil;
import com.valteria.courier.utils.SharedPrefrenceUtil;
import com.valteria.courier.utils.SoundFlowUtil;
import com.valteria.courier.utils.SoundPlayUtils;
import com.valteria.courier.utils.speech.util.JsonParser;
import com.valteria.courier.view.CustomProgressDialog;
import com.valteria.courier.view.CustomSwitch;
import com.valteria.courier.view.CustomToast;
import com.valteria.courier.view.Preview;
import com.valteria.courier.view.TitleLayout;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.feezu.liuli.timeselector.Utils.TextUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanActivity extends BaseActivity implements ExpressAdapter.IExpressSelectListener, View.OnClickListener, Preview.IScanLitener, DialogInterface.OnDismissListener {
    /**
     * Meaning of the pushType values: 1 sends a phone number together with a waybill number, 0
     * sends phone numbers only.
     */
    private static final int MESSAGE_AND_CODE = 1;
    private static final int ONLY_MESSAGE = 0;
    /**
     * Values of the intent extra "type": SER_TYPE numbers entries with a running serial, S_TYPE
     * builds shelf-floor-index codes, and LOST_TYPE flags entries as lost.
     */
    public static final int S_TYPE = 1;
    /**
     * Shortest waybill number the manual waybill dialog accepts.
     */
    private static final int MIN_SER = 8;
    public static final int LOST_TYPE = 2;
    public static final int SER_TYPE = 0;
    private TitleLayout vTitleLayout;
    /**
     * Screen mode read from the intent by initIntent. It decides which input area is shown and how
     * addScanResult and addMC build the code.
     */
    private int type;
    private ImageView vAddImg;
    private LinearLayout vShelvesLayout;
    private LinearLayout vShelvesLayoutParent;
    private LinearLayout vCodeLayout;
    private LinearLayout vEnglishLayout;
    private LinearLayout vLightLayout;
    private CustomSwitch vSwitchBtn;
    private RecyclerView vPhoneRcv;
    private EditText vShelvesEdit;
    private EditText vFloorEdit;
    private TextView vSendPush;
    private PhoneScanAdapter phoneScanAdapter;
    private EditText vBeginSerEdit;
    private TextView vLightTipTxt;
    private Preview vPreviewView;
    /**
     * Rows waiting to be sent, newest first, because every insert goes to index 0.
     * phoneScanAdapter shares this list, so each change is followed by notifyDataSetChanged.
     */
    private List<PhoneScan> phoneScans = new ArrayList<>();
    private RecyclerView vExpressRcv;
    private Dialog bottomDialog;
    private ExpressAdapter expressAdapter;
    private ImageView vAddCodeImg;
    private String mImageFolder = "/sdcard/idcardscan/";
    /**
     * Last phone number that was accepted. addScanResult silently ignores an identical consecutive
     * scan. A successful send resets it only in batch mode or pushType 1.
     */
    private String orginalMobile = "";
    /**
     * Number of the last lost entry that was sent successfully. In pushType 1, addScanLost drops
     * an immediate rescan of it.
     */
    private String orginalBarcode = "";
    private List<ExpressCompany> expressCompanys = new ArrayList<>();
    private ExpressCompany expressCompany;
    /**
     * Next serial placed into codes. The serial dialog or the begin-serial field sets it, and it
     * advances after each accepted entry.
     */
    private int currentIndex = 0;
    /**
     * Cap on rows per send. Both entry paths refuse new rows once the list holds 20.
     */
    private final int MAX_PUSH = 20;
    private TextView vEnglishTxt;
    private boolean isSoundClick;
    private TextView vNextCodeTxt;
    /**
     * True sends after every entry. initView sets it false when the saved push type is SEND_TEN,
     * so rows pile up until the send button is tapped.
     */
    private boolean isSendNow = true;
    private TextView vEnglishCodeTxt;
    /**
     * 0 means phone-only mode, 1 means phone and waybill mode. initIntent sets it from the station
     * type.
     */
    private int pushType = 1;
    private SpeechRecognizer mIat;
    private RecognizerDialog mIatDialog;
    private SharedPreferences mSharedPreferences;
    public static final String PREFER_NAME = "com.iflytek.setting";
    private Toast mToast;
    private CustomProgressDialog flyDialog = null;
    /**
     * Dictation fragments keyed by their sn field. The LinkedHashMap keeps arrival order, so
     * joining its values rebuilds the spoken text.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<>();
    private String mEngineType = "cloud";
    private boolean mTranslateEnable = false;
    private boolean isLightOn = false;
    int ret = 0;
    /**
     * Waybill of the pair being built in pushType 1. Every send attempt clears it.
     */
    private String barCode = "";
    /**
     * Phone number of the pair being built in pushType 1. A waybill is only accepted after this is
     * set.
     */
    private String barMobile = "";
    /**
     * True when no row is waiting for its waybill. addMC sets it false after adding a phone row,
     * and doNoWare or a successful send sets it back to true.
     */
    private boolean isFinish = true;
    /**
     * Set when the entered serial starts with 0. A single "0" is then put in front of every
     * displayed or coded index.
     */
    private boolean isNeedZero = false;
    private MediaPlayer mp;
    private CustomToast customToast;
    private ImageView vSoundImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake while the camera is scanning.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_scan);
        try {
            SoundPlayUtils.init(this);
            initSunFlower();
            // initView has to run before initIntent, because initIntent changes the visibility of
            // views that initView looks up.
            initView();
            initIntent();
            // The company list is fetched unless this is lost mode at a pushType 1 station, where
            // sends use a fixed express id. The reply opens the company picker.
            if (type != LOST_TYPE || pushType == 0) {
                queryExpress();
            }
            // The listening dialog for dictation. Dismissing it reaches onDismiss, which stops the
            // recognizer.
            flyDialog = new CustomProgressDialog(this, R.style.CustomProgressDialog);
            flyDialog.setOnDismissListener(this);
        } catch (Exception e) {
            Log.i("GFH", "" + e.toString());
        }
    }

    /**
     * Points the shared static warehousing URL at the v2 path when saved PushModel2 data exists,
     * and at the older path otherwise. Both send methods call this first, so the choice follows
     * whatever data is saved at send time.
     */
    private void checkVersion() {
        PushModel2 saveData = (PushModel2) LoginUtil.readData(context, "MODEL_DATA", PushModel2.class);
        if (saveData != null) {
            Log.i("GFH", "1111111");
            HttpInterfaces.I_SCAN_WARE_HOUSING = "https://www.courier-scan.example/scan/wareHouse/v2/wareHouse.shtml";
        } else {
            HttpInterfaces.I_SCAN_WARE_HOUSING = "https://www.courier-scan.example/scan/wareHouse/wareHouse.shtml";
            Log.i("GFH", "12222222");
        }
    }

    /**
     * Creates the speech recognizer and its stock dialog, with mInitListener reporting init
     * errors. Also opens the private preferences that SoundFlowUtil reads when it sets recognition
     * parameters.
     */
    private void initSunFlower() {
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        mIat = SpeechRecognizer.createRecognizer(ScanActivity.this, mInitListener);
        mIatDialog = new RecognizerDialog(this, mInitListener);
        mSharedPreferences = getSharedPreferences(PREFER_NAME, Activity.MODE_PRIVATE);
    }

    private void initIntent() {
        // A missing extra defaults to 0, which is SER_TYPE.
        type = getIntent().getIntExtra("type", 0);
        if (type == SER_TYPE) {
            vEnglishLayout.setVisibility(View.VISIBLE);
        } else if (type == S_TYPE) {
            vShelvesLayoutParent.setVisibility(View.VISIBLE);
        }
        // Station type "0" gives phone-only mode. Any other value enables the waybill button and
        // pairs each phone with a waybill.
        if (MainApplication.getInstance().getStationType().equals("0")) {
            pushType = 0;
        } else {
            pushType = 1;
            vAddCodeImg.setVisibility(View.VISIBLE);
        }

        // Exactly the cases where sendPushs needs a chosen company get a title button that opens
        // the picker.
        if (type != LOST_TYPE || pushType == 0) {
            vTitleLayout.setOnRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showExpress();
                }
            }, "请选择快递");
        }

    }

    private void initView() {
        vPreviewView = (Preview) findViewById(R.id.preview_view);
        vTitleLayout = (TitleLayout) findViewById(R.id.title_layout);
        vTitleLayout.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vTitleLayout.setvTitle("扫描");
        customToast = (CustomToast) findViewById(R.id.custom_toast);
        customToast.show();
        vAddImg = (ImageView) findViewById(R.id.add_img);
        vShelvesLayout = (LinearLayout) findViewById(R.id.shelves_layout);
        vShelvesLayoutParent = (LinearLayout) findViewById(R.id.shelves_layout_parent);
        vCodeLayout = (LinearLayout) findViewById(R.id.code_layout);
        vLightLayout = (LinearLayout) findViewById(R.id.light_layout);
        vEnglishLayout = (LinearLayout) findViewById(R.id.english_layout);
        vSwitchBtn = (CustomSwitch) findViewById(R.id.switch_btn);
        vShelvesEdit = (EditText) findViewById(R.id.shelves_edit);
        vFloorEdit = (EditText) findViewById(R.id.floor_edit);
        vSendPush = (TextView) findViewById(R.id.send_push);
        vLightTipTxt = (TextView) findViewById(R.id.light_tip_txt);
        vEnglishTxt = (TextView) findViewById(R.id.english_txt);
        vEnglishCodeTxt = (TextView) findViewById(R.id.english_code_txt);
        vBarCodeTxt = (TextView) findViewById(R.id.bar_code_txt);
        vNextCodeTxt = (TextView) findViewById(R.id.next_code_txt);
        vAddCodeImg = (ImageView) findViewById(R.id.add_code_img);
        vSoundImg = (ImageView) findViewById(R.id.sound_img);
        vBeginSerEdit = (EditText) findViewById(R.id.begin_ser_edit);
        vPhoneRcv = (RecyclerView) findViewById(R.id.phone_rcv);
        // The adapter is built over phoneScans itself, so later changes to that list only need a
        // notify call.
        phoneScanAdapter = new PhoneScanAdapter(this, phoneScans);
        vPhoneRcv.setLayoutManager(new LinearLayoutManager(this));
        vPhoneRcv.setAdapter(phoneScanAdapter);
        vPhoneRcv.setItemAnimator(new DefaultItemAnimator());
        // Media player for a bundled sound. onDestroy releases it.
        mp = MediaPlayer.create(this, R.raw.aa);
        // On API 23 and later, storage and camera permissions are requested together if any one of
        // them is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                //进行权限请求
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        0);
            }
        }

        vSendPush.setOnClickListener(this);
        vPreviewView.setOnClickListener(this);
        vAddImg.setOnClickListener(this);
        vAddCodeImg.setOnClickListener(this);
        // The preview reports decoded strings through onScanResult.
        vPreviewView.setmIScanLitener(this);
        vCodeLayout.setOnClickListener(this);
        vLightLayout.setOnClickListener(this);
        vSoundImg.setOnClickListener(this);
        vEnglishLayout.setOnClickListener(this);
        // Typing a start serial sets currentIndex directly. Clearing the field keeps the last
        // value.
        vBeginSerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!TextUtils.isEmpty(charSequence.toString())) {
                    currentIndex = Integer.parseInt(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The saved push type SEND_TEN switches to batch sending.
        if (SharedPrefrenceUtil.getPushType(this).equals("SEND_TEN")) {
            isSendNow = false;
        }

    }

    /**
     * Builds a new full-width bottom sheet on every call, with a fresh ExpressAdapter over the
     * shared expressCompanys list. The adapter reports the pick back through onExpressSelect.
     */
    private void showExpress() {
        bottomDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.view_express_bottom, null);
        bottomDialog.setContentView(contentView);
        bottomDialog.setCanceledOnTouchOutside(true);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Stretches the inflated content to the screen width so the sheet spans the bottom edge.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.show();
        vExpressRcv = (RecyclerView) contentView.findViewById(R.id.express_rcv);
        vExpressRcv.setLayoutManager(new LinearLayoutManager(this));
        expressAdapter = new ExpressAdapter(this, expressCompanys, this);
        vExpressRcv.setAdapter(expressAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and the recognizer. After this neither can be used again.
        if (mp != null) {
            mp.release();
        }
        if (null != mIat) {
            // 退出时释放连接
            mIat.cancel();
            mIat.destroy();
        }
    }

    /**
     * Posts an empty form to fetch express companies. On a successful reply, the parsed list
     * replaces expressCompanys and the picker opens at once so a company is chosen before
     * scanning. A failure only hides the loading indicator.
     */
    private void queryExpress() {
        try {
            Map<String, String> map = new HashMap<>();
            HttpUtils.doPost("https://www.courier-scan.example/scan/wareHouse/queryExpressCompany.shtml", map, new Callback() {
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
                            final List<ExpressCompany> list = JSON.parseArray(JsonUtil.getContent(responseStr), ExpressCompany.class);
                            // OkHttp calls back off the main thread, so the list and adapter
                            // changes are posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    expressCompanys.clear();
                                    expressCompanys.addAll(list);
                                    showExpress();
                                    if (expressAdapter != null) {
                                        expressAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            Log.e("GFH", "异常问题===" + e.toString());
                            e.printStackTrace();
                        }
                    }
                    // The response is closed after its body has been read, whatever the parse
                    // result.
                    response.close();
                }
            }, this);
        } catch (Exception e) {

        }

    }

    /**
     * Asks the server whether a waybill is already warehoused. A reply that JsonUtil does not
     * count as success means it is: an alert is shown and barCode is cleared so a different
     * waybill can be scanned. A success reply passes the number to doNoWare, which attaches it to
     * the newest row.
     */
    private synchronized void queryIsWared(final String expressno) {
        showLoading();
        try {
            Map<String, String> map = new HashMap<>();
            map.put("expressno", expressno);
            HttpUtils.doPost("https://www.courier-scan.example/scan/wareHouse/queryIsWared.shtml", map, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    dismissLoading();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    dismissLoading();
                    try {
                        if (response.isSuccessful()) {
                            final String responseStr = response.body().string();
                            if (!JsonUtil.isSuccess(responseStr)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showOneAlert("该快递单号已经入过库，请不要重复入库!");
                                        barCode = "";
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        doNoWare(expressno);
                                    }
                                });

                            }
                        }
                    } catch (Exception e) {
                        // Exceptions are appended to a text file and shown as a tip.
                        FileUtil.WriteTxtFile("queryIsWared异常:" + e.toString(), "eeeeeeeeeeeee.txt");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showTip("异常:" + e.toString());
                            }
                        });
                    }
                }
            }, this);
        } catch (final Exception e) {
            FileUtil.WriteTxtFile("queryIsWared异常:" + e.toString(), "eeeeeeeeeeeee.txt");
        }
    }

    @Override
    public void onExpressSelect(ExpressCompany expressCompany) {
        vTitleLayout.vRightTxt.setText(expressCompany.getExpress());
        this.expressCompany = expressCompany;
        if (type == SER_TYPE) {
            editSer();
        }
        if (bottomDialog != null) {
            bottomDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the lifecycle to the preview so scanning pauses and resumes with the screen.
        vPreviewView.doPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        vPreviewView.doOnResume();
    }

    /**
     * Sends every pending row in one request. It needs a chosen company unless this is pushType 1
     * lost mode, and it does nothing while the list is empty.
     */
    private void sendPushs() {
        checkVersion();
        if (phoneScans.size() == 0) {
            return;
        }
        if (
                ((pushType == 1 && type == LOST_TYPE)) || expressCompany != null) {

            showLoading();
            try {
                // The list is serialized to JSON and URL-encoded into the json form field. isLost
                // tells the server whether these are lost entries.
                String json = URLEncoder.encode(JSON.toJSON(phoneScans).toString(), "utf-8");
                Map<String, String> map = new HashMap<>();
                map.put("json", json);
                map.put("isLost", type == LOST_TYPE ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
                // 未取件 at a code station picks no company, and sends as sendLostPushs does
                map.put("expressId", expressCompany == null ? "1" : expressCompany.getId() + "");
                HttpUtils.doPost(HttpInterfaces.I_SCAN_WARE_HOUSING, map, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On a network failure the pending pair is cleared but phoneScans is kept,
                        // so those rows go out with the next send.
                        dismissLoading();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                barCode = "";
                                barMobile = "";
                                vBarCodeTxt.setText("");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        dismissLoading();
                        if (response.isSuccessful()) {
                            final String responseStr = response.body().string();
                            if (JsonUtil.isSuccess(responseStr)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Success ends any pending pair and empties the list.
                                        // orginalMobile is reset except in phone-only immediate
                                        // mode, where the duplicate guard keeps blocking a repeat
                                        // of the last number.
                                        isFinish = true;
                                        showTip("发送成功");
                                        // Picks which prepared sound plays on success.
                                        SoundPlayUtils.play(pushType == 2 ? 3 : 1);
                                        if (!isSendNow || pushType == 1) {
                                            orginalMobile = "";
                                        }
                                        phoneScans.clear();
                                        phoneScanAdapter.notifyDataSetChanged();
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
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showTip("请求失败");
                                }
                            });
                        }
                        // Every response, successful or not, clears the pair being built and its
                        // waybill label.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                barCode = "";
                                barMobile = "";
                                vBarCodeTxt.setText("");
                            }
                        });
                    }
                }, this);
            } catch (Exception e) {
                dismissLoading();
            }
        } else {
            showTip("请选择快递公司!");
        }
    }

    /**
     * Same request as sendPushs, but always flagged as lost with express id 1. On success the
     * serial advances and the sent number goes into orginalBarcode, so addScanLost ignores an
     * immediate rescan of it.
     */
    private synchronized void sendLostPushs(final String mobile) {
        checkVersion();
        if (phoneScans.size() == 0) {
            return;
        }
        // When reached from addScanLost, the first part holds, because that path only calls here
        // in pushType 1 lost mode.
        if (
                ((pushType == 1 && type == LOST_TYPE)) || expressCompany != null) {

            showLoading();
            try {
                String json = URLEncoder.encode(JSON.toJSON(phoneScans).toString(), "utf-8");
                Map<String, String> map = new HashMap<>();
                map.put("json", json);
                map.put("isLost", Boolean.TRUE.toString());
                map.put("expressId", "1");
                HttpUtils.doPost(HttpInterfaces.I_SCAN_WARE_HOUSING, map, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dismissLoading();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                barCode = "";
                                barMobile = "";
                                vBarCodeTxt.setText("");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        dismissLoading();
                        if (response.isSuccessful()) {
                            final String responseStr = response.body().string();
                            if (JsonUtil.isSuccess(responseStr)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTip("发送成功");
                                        SoundPlayUtils.play(3);
                                        orginalMobile = "";

                                        phoneScans.clear();
                                        phoneScanAdapter.notifyDataSetChanged();
                                        currentIndex = currentIndex + 1;
                                        // With isNeedZero and currentIndex 9, the label reads 09.
                                        vNextCodeTxt.setText(isNeedZero ? "0" + currentIndex : "" + currentIndex);
                                        orginalBarcode = mobile;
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
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showTip("请求失败");
                                }
                            });
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                barCode = "";
                                barMobile = "";
                                vBarCodeTxt.setText("");
                            }
                        });
                    }
                }, this);
            } catch (Exception e) {
                dismissLoading();
            }
        } else {
            showTip("请选择快递公司!");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_push:
                sendPushs();
                break;
            case R.id.light_layout:
                // isLightOn follows the torch state, so each tap switches between turning it on
                // and off.
                if (!isLightOn) {
                    FlashUtil.switchFlash(vPreviewView.getCamera());
                    vLightTipTxt.setText("关闭手电筒");
                } else {
                    FlashUtil.finishFlash(vPreviewView.getCamera());
                    vLightTipTxt.setText("打开手电筒");
                }
                isLightOn = !isLightOn;
                break;
            case R.id.english_layout:
                editEnglish();
                break;
            case R.id.code_layout:
                editSer();
                break;
            case R.id.add_img:
                showAddMobile();
                break;
            case R.id.sound_img:
                openKeFly();
                break;
            case R.id.add_code_img:
                // Manual waybill entry needs pushType 1 and a phone number already scanned,
                // because addMC pairs the waybill with barMobile.
                if (pushType == 0) {
                    showTip("纯短信不能添加快递单号!");
                    return;
                }
                if (TextUtils.isEmpty(barMobile)) {
                    showTip("请先扫描手机号!");
                    return;
                }
                showAddCode();
                break;
        }
    }

    /**
     * Shows the confirmed waybill of the current pair. Every send attempt clears it.
     */
    private TextView vBarCodeTxt;

    /**
     * Starts one dictation session. It clears earlier fragments, applies recognizer parameters,
     * shows the custom listening dialog and starts listening. If the SDK returns anything other
     * than success, that code is shown.
     */
    public void openKeFly() {
        isSoundClick = true;
        FlowerCollector.onEvent(this, "iat_recognize");
        mIatResults.clear();
        // 设置参数
        SoundFlowUtil.setParam(mEngineType, mIat, this, mSharedPreferences, mTranslateEnable);
        mSharedPreferences.getBoolean(getString(R.string.pref_key_iat_show), true);
        // 始终使用自定义的倾听对话框
        boolean isShowDialog = false;
        if (isShowDialog) {
            // 显示听写对话框
            mIatDialog.show();
        } else {
            // 不显示听写对话框
            flyDialog.setTitle("倾听中...");
            flyDialog.show();
            flyDialog.setParam(true);
            // The return code only covers starting the session. Recognized text arrives later
            // through mRecognizerListener.
            ret = mIat.startListening(mRecognizerListener);
            if (ret != ErrorCode.SUCCESS) {
                showTip("听写失败,错误码：" + ret);
            } else {
                showTip(getString(R.string.text_begin));
            }
        }
    }

    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            // Init failures surface as a tip with the SDK's error code.
            Log.d("GFH", "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                showTip("初始化失败，错误码：" + code);
            }
        }
    };
    /**
     * 上传联系人/词表监听器。
     */
    private LexiconListener mLexiconListener = new LexiconListener() {
        @Override
        public void onLexiconUpdated(String lexiconId, SpeechError error) {
            // Reports the lexicon upload result as a tip.
            if (error != null) {
                showTip(error.toString());
            } else {
                showTip("上传成功");
            }
        }
    };
    /**
     * 听写监听器。
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            Log.i("GFH", "开始说话");
        }

        @Override
        public void onError(SpeechError error) {
            Log.i("GFH", "error.getErrorCode()===" + error.getErrorCode());
            // Errors that match neither handled case are shown with the SDK's plain description.
            if (mTranslateEnable && error.getErrorCode() == 14002) {
                showTip(error.getPlainDescription(true) + "\n请确认是否已开通翻译功能");
            } else if (error.getErrorCode() == ErrorCode.MSP_ERROR_NO_DATA) {
                // 10118：没有说话，纯短信模式下重新开始听写
                mIat.stopListening();
                // In phone-only mode, listening restarts after silence so numbers can be spoken
                // one after another. Otherwise the dialog closes, which stops the recognizer
                // through onDismiss.
                if (pushType == 0) {
                    mIat.startListening(mRecognizerListener);
                } else {
                    flyDialog.dismiss();
                }
            } else {
                showTip(error.getPlainDescription(true));
            }
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            Log.i("GFH", "结束说话");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.d("GFH", results.getResultString());
            if (!mTranslateEnable) {
                printResult(results);
            }
            if (isLast) {
                mIat.stopListening();
                if (pushType == 0) {
                    mIat.startListening(mRecognizerListener);
                } else {
                    flyDialog.dismiss();
                }
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Only the size of the audio buffer is logged.
            Log.d("GFH", "返回音频数据：" + data.length);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Pulls the target and source text out of a translation result and warns when either is empty.
     */
    private void printTransResult(RecognizerResult results) {
        String trans = JsonParser.parseTransResult(results.getResultString(), "dst");
        String oris = JsonParser.parseTransResult(results.getResultString(), "src");

        if (TextUtils.isEmpty(trans) || TextUtils.isEmpty(oris)) {
            showTip("解析结果失败，请确认是否已开通翻译功能。");
        }
    }

    /**
     * Joins the fragments and checks the text as a phone number: digits only, exactly 11
     * characters, starting with 1. For example, fragments 138, 0013 and 8000 join to 13800138000,
     * which passes and goes to addMC or addScanResult depending on pushType. Only phone-only mode
     * shows tips for rejected text.
     */
    private void printResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // A repeated sn replaces its earlier text but keeps its original position in the joined
        // string.
        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        String content = resultBuffer.toString();
        Log.i("GFH", "resultBuffer.toString()===" + resultBuffer.toString());

        if (!PhoneUtil.isNumber(content)) {
            if (pushType == 0) {
                showTip("请语音纯数字！");
            }
        } else if (content.length() != 11) {
            if (pushType == 0) {
                showTip("请语音11位手机号！");
            }
        } else if (!content.startsWith("1")) {
            if (pushType == 0) {
                showTip("请语音1开头的手机号！");
            }
        } else {
            if (pushType == 1) {
                addMC(content);
            } else {
                addScanResult(content);
            }
        }
    }

    /**
     * In serial mode, reopens dictation 100 ms later through a Handler.
     */
    private void restartFly() {
        if (type == SER_TYPE) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openKeFly();
                }
            }, 100);
        }
    }


    /**
     * Entry path for phone-only mode. Shelf mode needs the shelf, floor and start serial filled in
     * first. A new number becomes a row with the current code, and the index advances.
     */
    private void addScanResult(final String mobile) {
        String code = "";
        if (type == S_TYPE) {
            if (TextUtils.isEmpty(vShelvesEdit.getText().toString())
                    || TextUtils.isEmpty(vFloorEdit.getText().toString())
                    || TextUtils.isEmpty(vBeginSerEdit.getText().toString())) {
                showTip("货架,层级数,序列号不能为空!");
                return;
            }
        }
        // An identical consecutive number is ignored without a tip.
        if (!orginalMobile.equals(mobile)) {
            if (!PhoneUtil.isPhoneFormat(mobile)) {
                showTip("请扫描手机号!");
                return;
            }
            if (phoneScans.size() >= MAX_PUSH) {
                showBigToast("一次最多发送20条");
                return;
            }
            if (type == SER_TYPE) {
                // Serial code, for example letter A, index 7 and isNeedZero give A-07. Without a
                // letter it is just 07.
                code = isNeedZero ? "0" + currentIndex : currentIndex + "";
                if (!TextUtil.isEmpty(vEnglishCodeTxt.getText().toString())) {
                    code = vEnglishCodeTxt.getText().toString() + "-" + code;
                }
            } else if (type == S_TYPE) {
                // Shelf code such as 3-2-15 for shelf 3, floor 2, index 15.
                code = vShelvesEdit.getText().toString() + "-" + vFloorEdit.getText().toString() + "-" + currentIndex;
            }
            PhoneScan phoneScan = new PhoneScan();
            phoneScan.setMobile(mobile);
            phoneScan.setCode(code);
            phoneScans.add(0, phoneScan);
            orginalMobile = mobile;
            phoneScanAdapter.notifyDataSetChanged();
            currentIndex = currentIndex + 1;
            vNextCodeTxt.setText(isNeedZero ? "0" + currentIndex : currentIndex + "");
            // In batch mode the row stays in the list until the send button is tapped.
            if (isSendNow) {
                sendPushs();
            }
        }
    }


    /**
     * Entry path for lost mode. The scanned string is stored as the waybill number with an empty
     * code and sent straight away.
     */
    private void addScanLost(final String mobile) {
        String code = "";
        if (type == S_TYPE) {
            if (TextUtils.isEmpty(vShelvesEdit.getText().toString())
                    || TextUtils.isEmpty(vFloorEdit.getText().toString())
                    || TextUtils.isEmpty(vBeginSerEdit.getText().toString())) {
                showTip("货架,层级数,序列号不能为空!");
                return;
            }
        }
        if (type == SER_TYPE) {
            // Serial mode refuses the same number twice in a row and shows a tip.
            if (orginalMobile.equals(mobile)) {
                showTip("同一个手机号码不能连续扫描!");
                return;
            }
        }

        // An immediate rescan of the number that was just sent is dropped without a tip.
        if (pushType == 1 && orginalBarcode.equals(mobile)) {
            return;
        }
        PhoneScan phoneScan = new PhoneScan();
        phoneScan.setExpressno(mobile);
        phoneScan.setCode(code);
        phoneScans.add(0, phoneScan);
        orginalMobile = mobile;
        if (pushType == 1) {
            sendLostPushs(mobile);
        } else {
            sendPushs();
        }
    }


    /**
     * Runs after queryIsWared confirms the waybill is new. It attaches the waybill to the newest
     * row, which addMC created for the scanned phone, marks the pair finished and lets
     * beginAfterNet advance and send.
     */
    private void doNoWare(String mobile) {
        barCode = mobile;
        vBarCodeTxt.setText("快递单号:" + barCode);
        PhoneScan phoneScan = phoneScans.get(0);
        phoneScan.setExpressno(barCode);
        phoneScanAdapter.notifyDataSetChanged();
        isFinish = true;
        beginAfterNet();
    }

    /**
     * Builds a phone and waybill pair in pushType 1. An 11-character string is a phone number and
     * opens or updates the newest row. Any other length is a waybill, checked with the server
     * before it is attached. Exceptions are logged to a file.
     */
    private void addMC(String mobile) {
        try {
            String code = "";
            if (type == S_TYPE) {
                if (TextUtils.isEmpty(vShelvesEdit.getText().toString())
                        || TextUtils.isEmpty(vFloorEdit.getText().toString())
                        || TextUtils.isEmpty(vBeginSerEdit.getText().toString())) {
                    showTip("货架,层级数,序列号不能为空!");
                    return;
                }
            }
            // An empty string or a rescan of the current waybill is ignored.
            if (TextUtils.isEmpty(mobile) || barCode.equals(mobile)) {
                return;
            }
            if (type == SER_TYPE) {
                code = isNeedZero ? "0" + currentIndex : currentIndex + "";
            } else if (type == S_TYPE) {
                code = vShelvesEdit.getText().toString() + "-" + vFloorEdit.getText().toString() + "-" + currentIndex;
            }
            // A waybill needs a phone number first. Only 8 or more characters go to the server
            // check, and shorter strings are dropped.
            if (mobile.length() != 11) {
                Log.i("GFH", "!=11mobile==========" + mobile);
                if (TextUtils.isEmpty(barMobile)) {
                    showTip("请先扫描手机号!");
                    return;
                }
                if (mobile.length() >= 8) {
                    barCode = mobile;
                    queryIsWared(barCode);
                }
                return;
            }
            // barMobile takes the new phone number even when the checks below reject adding it.
            barMobile = mobile;
            Log.i("GFH", "=mobile==========" + barCode + ";orginalMobile===" + orginalMobile + ";barCode==" + barCode + ";isFinish==" + isFinish);
            // A phone is accepted only while no waybill is pending, and only if it differs from
            // the last one or the previous pair is finished. For example, phone A creates a row
            // and isFinish becomes false. Phone B before any waybill replaces A in that row.
            // Scanning A again right after A is ignored.
            if (TextUtils.isEmpty(barCode) && !orginalMobile.equals(barMobile)) {

            } else if (TextUtils.isEmpty(barCode) && isFinish) {

            } else {
                return;
            }
            orginalMobile = mobile;

            PhoneScan phoneScan = new PhoneScan();
            phoneScan.setMobile(barMobile);
            phoneScan.setExpressno(barCode);
            phoneScan.setCode("" + code);
            // A finished state starts a new row. An unfinished one only swaps the phone number on
            // the row still waiting for its waybill.
            if (isFinish) {
                phoneScans.add(0, phoneScan);
            } else {
                PhoneScan p = phoneScans.get(0);
                p.setMobile(barMobile);
            }
            phoneScanAdapter.notifyDataSetChanged();
            isFinish = false;
        } catch (Exception e) {
            FileUtil.WriteTxtFile("addMc异常:" + e.toString(), "eeeeeeeeeeee.txt");
        }
    }

    /**
     * Completes a pair once both the phone and the waybill are set. It advances the serial and
     * then sends, or in batch mode clears the pair so the next phone starts a new row.
     */
    private void beginAfterNet() {
        if (phoneScans.size() >= MAX_PUSH) {
            showBigToast("一次最多发送20条");
            return;
        }
        if (TextUtils.isEmpty(barMobile)) {
            return;
        }
        if (TextUtils.isEmpty(barCode)) {
            return;
        }
        // The index moves only here, after the waybill is confirmed, so the row keeps the code it
        // got when its phone was scanned.
        currentIndex = currentIndex + 1;
        vNextCodeTxt.setText(isNeedZero ? "0" + currentIndex : currentIndex + "");
        if (isSendNow) {
            sendPushs();
        } else {
            barMobile = "";
            barCode = "";
        }
    }

    @Override
    public void onScanResult(final String mobile) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pushType == 0) {
                    addScanResult(mobile);
                } else {
                    if (type == LOST_TYPE) {
                        addScanLost(mobile);
                    } else {
                        addMC(mobile);
                    }
                }
            }
        });
    }

    /**
     * Asks for the next serial and passes it to updateIndex. isNeedZero is reset first, so only
     * the newly entered value decides the leading zero.
     */
    private void editSer() {
        isNeedZero = false;
        View view = LayoutInflater.from(this).inflate(R.layout.view_edit_ser, null);
        final EditText vSerEdit = (EditText) view.findViewById(R.id.ser_edit);
        Button vSureBtn = (Button) view.findViewById(R.id.sure_btn);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("输入序列号")//设置对话框的标题
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(view);
        // Nine characters keep any digit string within int range, at most 999,999,999.
        vSerEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        // The dialog cannot be cancelled, and a blank entry is refused, so it only closes once a
        // serial has been given.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        vSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(vSerEdit.getText().toString())) {
                    showTip("序列号不能为空");
                } else {
                    updateIndex(vSerEdit.getText().toString().trim());
                    dialog.dismiss();
                }
            }
        });
        // The keyboard is requested 300 ms after the dialog opens, so that the edit field is on
        // screen.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                showKeyboard(vSerEdit);
            }
        }, 300);
    }

    /**
     * Asks for a one-letter prefix that addScanResult puts before the serial with a dash.
     */
    private void editEnglish() {
        isNeedZero = false;
        View view = LayoutInflater.from(this).inflate(R.layout.view_edit_ser, null);
        final EditText vSerEdit = (EditText) view.findViewById(R.id.ser_edit);
        Button vSureBtn = (Button) view.findViewById(R.id.sure_btn);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("输入英文字母")//设置对话框的标题
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(view);
        vSerEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        vSerEdit.setHint("请输入英文字母");
        vSerEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        vSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtil.isEmpty(vSerEdit.getText().toString())) {
                    // Refuses entries made only of an optional sign and digits, such as 7 or -. An
                    // empty entry passes and clears the prefix.
                    Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
                    boolean matches = pattern.matcher(vSerEdit.getText().toString()).matches();
                    if (matches) {
                        showTip("只能输入字母!");
                        return;
                    }
                }
                vEnglishCodeTxt.setText(vSerEdit.getText().toString());
                dialog.dismiss();
            }
        });
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                showKeyboard(vSerEdit);
            }
        }, 300);
    }

    /**
     * Manual phone entry. It needs exactly 11 characters, then takes the same path a scan would
     * take for this pushType.
     */
    private void showAddMobile() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_edit_ser, null);
        final EditText vSerEdit = (EditText) view.findViewById(R.id.ser_edit);
        vSerEdit.setText("");
        Button vSureBtn = (Button) view.findViewById(R.id.sure_btn);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("输入手机号")//设置对话框的标题
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(view);
        vSerEdit.setHint("请输入手机号");
        final AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        vSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(vSerEdit.getText().toString())) {
                    showTip("手机号不能为空");
                    return;
                }
                if (vSerEdit.getText().toString().length() != 11) {
                    showTip("手机号为11位");
                    return;
                }
                if (pushType == 0) {
                    addScanResult(vSerEdit.getText().toString().trim());
                } else {
                    addMC(vSerEdit.getText().toString().trim());
                }
                dialog.dismiss();
            }
        });
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                showKeyboard(vSerEdit);
            }
        }, 300);
    }

    /**
     * Manual waybill entry. Entries shorter than MIN_SER are refused. The add-code button is
     * refused in phone-only mode, so from that button this reaches addMC, which treats any length
     * other than 11 as a waybill.
     */
    private void showAddCode() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_edit_ser, null);
        final EditText vSerEdit = (EditText) view.findViewById(R.id.ser_edit);
        vSerEdit.setText("");
        Button vSureBtn = (Button) view.findViewById(R.id.sure_btn);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("输入快递单号")//设置对话框的标题
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(view);
        final AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        vSerEdit.setHint("请输入快递单号");
        vSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(vSerEdit.getText().toString())) {
                    showTip("快递单号不能为空");
                }
                if (vSerEdit.getText().toString().length() < MIN_SER) {
                    showTip("快递单号不能低于" + MIN_SER + "位");
                } else {
                    if (pushType == 0) {
                        addScanResult(vSerEdit.getText().toString().trim());
                    } else {
                        addMC(vSerEdit.getText().toString().trim());
                    }
                    dialog.dismiss();
                }
            }
        });
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                showKeyboard(vSerEdit);
            }
        }, 300);
    }

    /**
     * A leading zero turns on isNeedZero. For example, "05" sets the index to 5 and shows 05, and
     * the next entry shows 06. "007" also shows 07, because only one zero is added back.
     */
    private void updateIndex(String s) {
        if (s.startsWith("0")) {
            isNeedZero = true;
        }
        currentIndex = Integer.parseInt(s);
        vNextCodeTxt.setText(isNeedZero ? "0" + currentIndex : currentIndex + "");
    }

    /**
     * 显示输入法
     *
     * @param editText
     */
    public void showKeyboard(EditText editText) {
        if (editText != null) {
            //设置可获得焦点
            try {
                // The field is made focusable and given focus before showSoftInput, because the
                // input method opens for the focused view.
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                //请求获得焦点
                editText.requestFocus();
                //调用系统输入法
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            } catch (Exception e) {
                Log.i("GFH", "输入法异常:" + e.toString());
            }

        }
    }


    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (mIat != null) {
            mIat.stopListening();
            mIat.cancel();
        }
    }
}
