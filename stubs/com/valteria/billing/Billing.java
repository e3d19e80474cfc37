// Stand-in for the payment (billing) service a recharge is handed to. No payment can be made here, so it
// never takes money and always answers unpaid, on the main thread as a payment SDK's callback would.
package com.valteria.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Billing {

    public interface PayCallback {
        void onPayResult(boolean paid, String message);
    }

    public static void pay(Activity activity, String amount, final PayCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(false, "支付未完成");
            }
        });
    }
}
