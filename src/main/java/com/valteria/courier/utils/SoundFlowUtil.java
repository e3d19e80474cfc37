package com.valteria.courier.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechRecognizer;

/**
 * 语音听写参数设置
 */
public class SoundFlowUtil {

    /**
     * Configures a SpeechRecognizer for Mandarin dictation with JSON results, optional
     * Chinese-to-English translation, and voice-activity timeouts read from the caller's
     * SharedPreferences. Each call first clears all parameters and then sets them again.
     */
    public static void setParam(String engineType, SpeechRecognizer mIat, Context context, SharedPreferences mSharedPreferences, boolean mTranslateEnable) {
        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);
        // 设置听写引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, engineType);
        // 设置返回结果格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
        // With the flag on, translation adds four parameters, with cn as the source language and
        // en as the target. With the flag off, none are set, because the reset above removed any
        // left from an earlier call.
        if (mTranslateEnable) {
            Log.i("GFH", "translate enable");
            mIat.setParameter(SpeechConstant.ASR_SCH, "1");
            mIat.setParameter(SpeechConstant.ADD_CAP, "translate");
            mIat.setParameter(SpeechConstant.ORI_LANG, "cn");
            mIat.setParameter(SpeechConstant.TRANS_LANG, "en");
        }
        // 设置语言：普通话
        mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
        // 前端点：静音超时时间，即用户多长时间不说话则当做超时处理
        String vadBos = mSharedPreferences.getString("iat_vadbos", "4000");
        // 后端点：静音检测时间，即用户停止说话多长时间内即认为不再输入
        String vadEos = mSharedPreferences.getString("iat_vadeos", "1000");
        // The stored strings are passed on unchanged; the defaults are "4000" and "1000" when the
        // keys are absent.
        mIat.setParameter(SpeechConstant.VAD_BOS, vadBos);
        mIat.setParameter(SpeechConstant.VAD_EOS, vadEos);
        // 不要标点（手机号只要数字）
        mIat.setParameter(SpeechConstant.ASR_PTT, "0");
        Log.i("GFH", "听写参数 vad_bos=" + vadBos + " vad_eos=" + vadEos);
    }
}
