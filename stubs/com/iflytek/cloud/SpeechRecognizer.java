// Stand-in for the iflytek speech SDK (com.iflytek.cloud), which no registry serves: only the members this app calls; it "hears" the
// system property speech.heard (read and cleared at startListening) and answers on the main looper.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static final long END_DELAY_MS = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object token = new Object();
    private final Map<String, String> params = new HashMap<>();

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.handler.post(() -> listener.onInit(ErrorCode.SUCCESS));
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        handler.removeCallbacksAndMessages(token);
        final String heard = System.getProperty("speech.heard");
        System.clearProperty("speech.heard");
        later(0, listener::onBeginOfSpeech);
        if (heard != null && !heard.isEmpty()) {
            final String json = "{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":"
                    + JSONObject.quote(heard) + "}]}]}";
            later(END_DELAY_MS, listener::onEndOfSpeech);
            later(END_DELAY_MS, () -> listener.onResult(new RecognizerResult(json), true));
        } else {
            later(vadBos(), () -> listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA)));
        }
        return ErrorCode.SUCCESS;
    }

    /**
     * Unlike the iflytek SDK, where stopListening only ends recording and the result still
     * arrives, this stub drops every pending callback, so an onEndOfSpeech, onResult or onError
     * not yet delivered never comes.
     */
    public void stopListening() {
        handler.removeCallbacksAndMessages(token);
    }

    public void cancel() {
        stopListening();
    }

    public boolean destroy() {
        stopListening();
        return true;
    }

    private long vadBos() {
        try {
            long ms = Long.parseLong(params.get(SpeechConstant.VAD_BOS));
            return ms > 0 ? ms : 4000;
        } catch (NumberFormatException e) {
            return 4000;
        }
    }

    private void later(long delayMs, Runnable r) {
        handler.postAtTime(r, token, SystemClock.uptimeMillis() + delayMs);
    }
}
