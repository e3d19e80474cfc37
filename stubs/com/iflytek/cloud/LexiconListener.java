// Stand-in for the iflytek speech SDK (com.iflytek.cloud), which no registry serves: only the members this app calls; lexicon upload callback.
package com.iflytek.cloud;

public interface LexiconListener {
    void onLexiconUpdated(String lexiconId, SpeechError error);
}
