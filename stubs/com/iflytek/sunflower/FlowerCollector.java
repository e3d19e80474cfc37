// Stand-in for the iflytek statistics SDK (com.iflytek.sunflower), which no registry serves: only the members this app calls;
// events are dropped.
package com.iflytek.sunflower;

import android.content.Context;

public class FlowerCollector {
    public static void onEvent(Context context, String eventId) {
    }
}
