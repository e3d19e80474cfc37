/*
 * Holds app-wide fixed values: the base addresses for requests and pushes, a barcode flag and the
 * page size for list requests.
 */
package com.valteria.courier;

/**
 * 常量类
 */

public class Constants {
    /**
     * 控制网络请求的访问地址，方便切换
     */
    public static final String URL_ZONE = "https://www.courier-app.example/";
    /**
     * 推送地址
     */
    public static final String PUSH_URL_ZONE = "https://www.courier-app.example:8088/";


    public static final boolean isNeedBarCode = true;

    /**
     * 单页请求数量
     */
    public static final int pageSize = 10;
}
