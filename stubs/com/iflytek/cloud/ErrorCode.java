// Stand-in for the iflytek speech SDK (com.iflytek.cloud), which no registry serves: only the members this app calls; error codes.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** 没有检测到说话（前端点超时） */
    public static final int MSP_ERROR_NO_DATA = 10118;
}
