/*
 * Keeps one process-wide Application reference and a station mode string that other screens read
 * and write through getInstance.
 */
package com.valteria.courier;

import android.app.Application;

/**
 * 应用入口，保存当前站点模式（"0" 纯短信，"1" 短信+快递单号）
 */
public class MainApplication extends Application {
    private static MainApplication instance;
    private String stationType = "";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MainApplication getInstance() {
        // Returns null until onCreate has run.
        return instance;
    }

    public String getStationType() {
        return stationType;
    }

    public void setStationType(String stationType) {
        // A null argument is stored as "", so getStationType never returns null.
        this.stationType = stationType == null ? "" : stationType;
    }
}
