/*
 * Extends the camera preview to read phone numbers from frames. Frames that arrive while a decode
 * is running are dropped without being shown. Each other frame is drawn in grayscale and handed to
 * a single background thread. A result that passes PhoneUtil.isPhoneFormat becomes a PhoneScan
 * sent to the callback. The callback is set through setIScanCallback, which then calls doOnResume;
 * detaching the view pauses and stops the decode thread.
 */
package com.valteria.courier.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valteria.courier.R;
import com.valteria.courier.model.PhoneScan;
import com.valteria.courier.view.Preview;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 拍照识别手机号：设置回调后才打开相机，预览帧在后台线程识别，
 * 识别出 11 位手机号回调 onSuccess；帧画面显示在 tag_img 存的 ImageView 上
 */
public class CameraView extends Preview {
    private IScanCallback mIScanCallback;
    /**
     * One worker thread, so decodes never run in parallel.
     */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    /**
     * Written by the decode thread and read in the frame callback, hence volatile.
     */
    private volatile boolean isDecoding = false;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIScanCallback(IScanCallback iScanCallback) {
        mIScanCallback = iScanCallback;
        // The callback is stored before doOnResume because the decode task calls it without a null
        // check.
        doOnResume();
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        if (isDecoding) {
            return;
        }
        // Set before the task is queued, so frames arriving in the meantime return at the check
        // above.
        isDecoding = true;
        Camera.Size size = camera.getParameters().getPreviewSize();
        showFrame(data, size.width, size.height);
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                String text = decode(data, camera);
                if (PhoneUtil.isPhoneFormat(text)) {
                    PhoneScan phoneScan = new PhoneScan();
                    phoneScan.setMobile(text);
                    // Runs on the decode thread, so a callback that touches views must move that
                    // work to the main thread.
                    mIScanCallback.onSuccess(phoneScan);
                }
                // Cleared whether or not a number was found, which lets the next frame through.
                isDecoding = false;
            }
        });
    }

    /**
     * 把帧的亮度显示成灰度图
     */
    private void showFrame(byte[] data, int width, int height) {
        ImageView vImg = (ImageView) getTag(R.id.tag_img);
        if (vImg == null) {
            return;
        }
        // Uses only the first width*height bytes, which hold the frame's brightness values.
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int y = data[i] & 0xff;
            // Each byte becomes an opaque gray pixel. For example, byte -128 reads as 0x80 after
            // masking and gives 0xff808080.
            pixels[i] = 0xff000000 | (y << 16) | (y << 8) | y;
        }
        vImg.setImageBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        doPause();
        // Stops accepting new tasks after doPause; a decode already queued still finishes.
        decoder.shutdown();
    }

    public interface IScanCallback {
        void onSuccess(PhoneScan phoneScan);
    }
}
