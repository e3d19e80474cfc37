package com.valteria.courier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.valteria.courier.model.Admin;
import com.valteria.courier.utils.LoginUtil;
import com.valteria.courier.utils.MD5andKL;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.CourierServer;

/**
 * Every test runs the app under Robolectric against a fresh server stand-in, to which the
 * setting courier.server points the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClassicToastShadow.class)
public abstract class AppTest {
    private static final OkHttpClient client = new OkHttpClient();
    protected CourierServer server;
    protected Application app;
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void startServer() {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e)); // a device would stop the app
        server = CourierServer.start(0);
        System.setProperty("courier.server", "http://127.0.0.1:" + server.port() + "/");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("courier.server");
        Thread.setDefaultUncaughtExceptionHandler(handler);
        if (!crashes.isEmpty()) {
            throw new AssertionError("the app crashed on a background thread", crashes.get(0));
        }
    }

    /** Signs in with the stand-in account and keeps the admin where LoginActivity keeps it. */
    protected Admin signIn() {
        JSONObject json = post("/push/user/login.shtml", "username", "station", "password", MD5andKL.MD5("123456"));
        Admin admin = json.getObject("content", Admin.class);
        LoginUtil.saveData(app, admin, "LOGIN_DATA_USER");
        return admin;
    }

    /** Keeps the signed-in admin under a token the stand-in refuses, as once the login has expired. */
    protected void expireLogin() {
        Admin admin = (Admin) LoginUtil.readData(app, "LOGIN_DATA_USER", Admin.class);
        admin.setToken("expired");
        LoginUtil.saveData(app, admin, "LOGIN_DATA_USER");
    }

    /** Posts a form straight to the stand-in, with the saved token as HttpUtils adds it. */
    protected JSONObject post(String path, String... keyValues) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.add(keyValues[i], keyValues[i + 1]);
        }
        Admin admin = (Admin) LoginUtil.readData(app, "LOGIN_DATA_USER", Admin.class);
        if (admin != null) {
            form.add("token", admin.getToken());
        }
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.port() + path).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            return JSON.parseObject(response.body().string());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds: answers arrive on OkHttp's threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Gives an answer time to arrive while the main looper stands still, as while a list lays out. */
    protected static void holdMainLooper() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view with the id in a row bound by the list's own adapter, as the list shows it at the position. */
    @SuppressWarnings("unchecked")
    protected static View cell(RecyclerView list, int position, int id) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView.findViewById(id);
    }

    protected static String cellText(RecyclerView list, int position, int id) {
        return ((TextView) cell(list, position, id)).getText().toString();
    }

    /** Scrolls the list to its end and pulls it up, as a user loads more. */
    protected static void loadMore(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        drag((View) list.getParent(), 400, 100);
    }

    /** Scrolls the list to its top and pulls it down, as a user refreshes. */
    protected static void refresh(RecyclerView list) {
        list.scrollToPosition(0);
        idle();
        drag((View) list.getParent(), 100, 400);
    }

    private static void drag(View view, float y, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y2, 0));
    }

    /** Shows the camera a preview frame (NV21) holding the text as a CODE_128 barcode. */
    protected static void showBarcode(Camera camera, String text) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, size.width, size.height);
        } catch (WriterException e) {
            throw new AssertionError(e);
        }
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                nv21[y * size.width + x] = matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }
}
