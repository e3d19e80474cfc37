package com.valteria.courier.net;

import com.valteria.courier.Constants;

/**
 * 接口地址
 */
public class HttpInterfaces {
    /**
     * 扫码入库，ScanActivity.checkVersion 按是否选了推送模板切换 v1 / v2
     */
    public static String I_SCAN_WARE_HOUSING = Constants.URL_ZONE + "scan/wareHouse/wareHouse.shtml";
}
