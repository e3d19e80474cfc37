// Stand-in for the iflytek speech SDK (com.iflytek.cloud), which no registry serves: only the members this app calls; a recognition error.
package com.iflytek.cloud;

public class SpeechError {
    private final int code;

    public SpeechError(int code) {
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }

    public String getPlainDescription(boolean withCode) {
        String text = code == ErrorCode.MSP_ERROR_NO_DATA ? "您好像没有说话哦" : "识别出错";
        return withCode ? text + ".(错误码:" + code + ")" : text;
    }
}
