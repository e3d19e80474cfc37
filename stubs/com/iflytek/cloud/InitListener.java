// Stand-in for the iflytek speech SDK (com.iflytek.cloud), which no registry serves: only the members this app calls; init callback.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
