/*
 * Runs the camera preview on this SurfaceView and tries to decode each preview frame with one
 * shared ZXing reader, passing any text it finds to the registered IScanLitener. doOnResume opens
 * the camera, binds it to the surface holder and registers this view for frames. doPause undoes
 * those steps in reverse. The mCamera field is the state both methods check: null means no camera
 * is held, so a repeated resume or pause does nothing. The reader's accepted formats are fixed
 * once, at construction.
 */
package com.valteria.courier.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.valteria.courier.Constants;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 相机预览：逐帧识别条码（Constants.isNeedBarCode 时含一维码），识别结果交给 IScanLitener
 */
public class Preview extends SurfaceView implements Camera.PreviewCallback {
    private Camera mCamera;
    private IScanLitener mIScanLitener;
    private final MultiFormatReader reader = new MultiFormatReader();

    public Preview(Context context) {
        super(context);
        initReader();
    }

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initReader();
    }

    private void initReader() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // With Constants.isNeedBarCode set, three one-dimensional formats and QR are accepted;
        // otherwise only QR. The flag is read only here, so changing it later leaves an existing
        // view as it was.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Constants.isNeedBarCode
                ? EnumSet.of(BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.EAN_13, BarcodeFormat.QR_CODE)
                : EnumSet.of(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
    }

    public void setmIScanLitener(IScanLitener mIScanLitener) {
        this.mIScanLitener = mIScanLitener;
    }

    public Camera getCamera() {
        return mCamera;
    }

    /**
     * 打开相机并开始预览
     */
    public void doOnResume() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(getHolder());
        } catch (IOException | RuntimeException e) {
            // An open or display failure is only logged, so no frame callback is registered and no
            // preview starts.
            Log.i("GFH", "打开相机失败:" + e.toString());
            return;
        }
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    /**
     * 停止预览并释放相机
     */
    public void doPause() {
        if (mCamera != null) {
            // The callback is cleared before stopping and releasing, so no frame arrives for a
            // released camera. Nulling mCamera lets doOnResume open the camera again.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        String text = decode(data, camera);
        if (text != null && mIScanLitener != null) {
            mIScanLitener.onScanResult(text);
        }
    }

    /**
     * 识别一帧 NV21 预览数据，识别不出返回 null
     */
    protected String decode(byte[] data, Camera camera) {
        // The size is read on every frame, and the whole frame is the luminance area with no crop.
        // In NV21 the first width*height bytes are the Y plane.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Resetting on both success and failure keeps state from this frame out of the next
            // decodeWithState call.
            reader.reset();
        }
    }

    public interface IScanLitener {
        void onScanResult(String result);
    }
}
