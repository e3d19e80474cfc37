/*
 * Sets the camera's flash mode through its parameters. switchFlash always turns the torch on and
 * finishFlash turns it off; a null camera is ignored.
 */
package com.valteria.courier.utils;

import android.hardware.Camera;

/**
 * 手电筒：打开或关闭相机的补光灯
 */
public class FlashUtil {

    public static void switchFlash(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_TORCH);
    }

    public static void finishFlash(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_OFF);
    }

    private static void setFlashMode(Camera camera, String mode) {
        if (camera == null) {
            return;
        }
        // Reads the current parameters and writes them back, so other camera settings are kept.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
    }
}
