package com.valteria.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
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
        useServer(CourierServer.start(0));
        app = RuntimeEnvironment.getApplication();
    }

    /** Points the app at the stand-in. */
    protected void useServer(CourierServer server) {
        this.server = server;
        System.setProperty("courier.server", "http://127.0.0.1:" + server.port() + "/");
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

    /** Warehouses one parcel per "mobile:expressNo" through the stand-in, with the given company. */
    protected void wareHouse(String expressId, String... parcels) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < parcels.length; i++) {
            String[] parcel = parcels[i].split(":");
            json.append(i == 0 ? "" : ",").append("{\"mobile\":\"").append(parcel[0]).append("\",\"code\":\"")
                    .append(i + 1).append("\",\"expressno\":\"").append(parcel.length > 1 ? parcel[1] : "").append("\"}");
        }
        post("/scan/wareHouse/wareHouse.shtml", "json", json.append("]").toString(), "isLost", "false", "expressId", expressId);
    }

    protected static <T extends Activity> T open(Class<T> cls, int type) {
        return Robolectric.buildActivity(cls, new Intent().putExtra("type", type)).setup().get();
    }

    /** The class name of the screen the activity started last. */
    protected static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Clicks the view and checks the screen it starts and that screen's "type" extra (-1: none). */
    protected static void assertOpens(Activity from, int id, Class<?> screen, int type) {
        from.findViewById(id).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra("type", -1));
    }

    /** Types into the latest one-field dialog (serial, letter, phone, express number) and confirms. */
    protected static void typeInDialog(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.ser_edit)).setText(text);
        dialog.findViewById(R.id.sure_btn).performClick();
    }

    protected static String alertTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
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

    protected static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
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
        list.scrollToPosition(count(list) - 1);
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
