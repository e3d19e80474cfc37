/*
 * A camera scanning screen that checks parcels out of the warehouse. Preview hands each scan
 * result to onScanResult, which posts it to the server and reports the outcome with a sound, a
 * short tip or an alert. The screen is kept on, and on Android M and later storage and camera
 * permissions are requested if any is missing. The Preview is paused and resumed along with the
 * activity. A lock flag with a 1.5 s delayed reset, plus a check that no alert dialog is showing,
 * stops scans in quick succession from being sent again.
 */
package com.valteria.courier.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.valteria.courier.BaseActivity;
import com.valteria.courier.R;
import com.valteria.courier.net.HttpUtils;
import com.valteria.courier.utils.JsonUtil;
import com.valteria.courier.utils.MediaUtil;
import com.valteria.courier.view.Preview;
import com.valteria.courier.view.TitleLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class WareActivity extends BaseActivity implements Preview.IScanLitener {
    private Preview vPreviewView;
    private TitleLayout vTitleLayout;
    private MediaPlayer mp;

    private int defaultCameraId;
    private int numberOfCameras;

    private String mImageFolder = "/sdcard/idcardscan/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while this window is visible, so the camera preview keeps
        // running between scans.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_ware);
        initView();
    }

    private void initView() {
        vPreviewView = (Preview) findViewById(R.id.preview_view);
        vTitleLayout = (TitleLayout) findViewById(R.id.title_layout);
        vTitleLayout.setvTitle("包裹出库");
        vTitleLayout.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WareActivity.this.finish();
            }
        });
        // Released in onDestroy.
        mp = MediaPlayer.create(this, R.raw.aa);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // All three permissions are requested together with request code 0, even when only
                // one is missing.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
                        .permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
            }
        }

        // Registered only after the rest of the setup, so scan results arrive once the views and
        // permissions request are in place.
        vPreviewView.setmIScanLitener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses and resumes the preview in step with the activity's lifecycle.
        vPreviewView.doPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        vPreviewView.doOnResume();
    }


    /**
     * 防止短时间内重复提交扫描结果
     */
    boolean isLock = false;

    /**
     * Created afresh for each accepted scan on the UI thread, so the unlock runs on the main
     * looper, the same thread that reads isLock.
     */
    private Handler lockHandler = null;


    @Override
    public void onScanResult(final String mobile) {



        // Moves the check and the isLock update onto the main thread, so they cannot interleave
        // with the delayed reset.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A scan is dropped while a dialog shows or the lock is held. Scans at 0, 800 and
                // 1600 ms send the first, drop the second, and send the third, because the lock
                // clears at 1500 ms.
                if (!(alertDialog != null && alertDialog.isShowing()) && !isLock) {
                    sendWareReq(mobile);
                    isLock = true;
                    lockHandler = new Handler();
                    lockHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isLock = false;
                        }
                    }, 1500);
                }
            }
        });

    }


    private void sendWareReq(String expressNo) {
        // Every outcome below, including failure, a bad status and a thrown exception, dismisses
        // this loading indicator.
        showLoading();
        try {
            Map<String, String> map = new HashMap<>();
            map.put("expressNo", expressNo);
            HttpUtils.doPost("https://www.server.example/scan/wareHouse/outHouse.shtml", map, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    dismissLoading();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTip("出库失败");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Dismissed before the result is inspected, so it is hidden on every response
                    // path.
                    dismissLoading();
                    if (response.isSuccessful()) {
                        final String responseStr = response.body().string();
                        // JsonUtil decides success from the body text. On failure the server's
                        // message is shown in a one-button alert; on success a sound plays and a
                        // tip appears.
                        if (JsonUtil.isSuccess(responseStr)) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MediaUtil.playSound(WareActivity.this, R.raw.express_out);
                                    showTip("出库成功");
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showOneAlert(JsonUtil.getMsg(responseStr));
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
                    // Closes the response after every outcome, once the body has been read.
                    response.close();
                }
            }, this);
        } catch (Exception e) {
            // An exception while building or sending the request only hides the loading indicator;
            // no message is shown.
            dismissLoading();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mp != null) {
            mp.release();
        }
    }
}
