// Stand-in for the iflytek speech SDK (com.iflytek.cloud), which no registry serves: only the members this app calls; one dictation result (JSON text).
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
