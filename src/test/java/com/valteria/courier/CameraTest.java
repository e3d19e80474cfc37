/*
 * Drives the scanning screens by feeding their cameras preview frames from showBarcode, which
 * draws the text as a CODE_128 barcode into the luminance bytes. It then checks toasts, dialogs,
 * sounds, list rows and the records the CourierServer keeps. Tests cover outbound scanning, the
 * torch toggle and the photo-scan phone list. Because decoding and answers arrive off the main
 * thread, the helpers repeat frames or poll until a list reaches the expected row count.
 */
package com.valteria.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valteria.courier.activity.CameraActivity;
import com.valteria.courier.activity.ScanActivity;
import com.valteria.courier.activity.WareActivity;
import com.valteria.courier.utils.CameraView;
import com.valteria.courier.view.Preview;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class CameraTest extends AppTest {

    /**
     * Queries push records by express number with type 1. The outbound test reads the first row,
     * so at least one must come back.
     */
    private JSONArray records(String expressNo) {
        return post("/scan/messageorder/queryPushRDCondition.shtml", "pageNumber", "1", "pageSize", "10",
                "type", "1", "expressNo", expressNo).getJSONArray("content");
    }

    @Test
    public void outboundScanPicksParcelUp() throws InterruptedException {
        signIn();
        wareHouse("1", "13900000002:SF10000001");
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media source reports a length of 500 ms, and each new player's shadow is collected
        // so that the player started with R.raw.express_out can be found later.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        WareActivity ware = Robolectric.buildActivity(WareActivity.class).setup().get();
        Camera camera = ((Preview) ware.findViewById(R.id.preview_view)).getCamera();

        // Three frames of one number about 35 ms apart fall inside one 1.5 s window, so a single
        // outbound request is expected. The checks below then look for one success toast, no
        // alert, the outbound sound and expressStatus 1 on the server.
        for (int frame = 0; frame < 3; frame++) { // frames of one parcel within 1.5 s send once
            showBarcode(camera, "SF10000001");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(35));
        }
        waitForToast("出库成功");
        Thread.sleep(300);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(players.stream().anyMatch(p -> p.getSourceResId() == R.raw.express_out
                && p.getState() == ShadowMediaPlayer.State.STARTED));
        assertEquals(1, records("SF10000001").getJSONObject(0).getIntValue("expressStatus"));

        // Advancing the looper 1.5 s leaves that window, so the same number is sent again and this
        // time draws the already-outbound alert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        showBarcode(camera, "SF10000001");
        waitFor("already out", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("该快递已出库", alertTitle());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.findViewById(R.id.sure_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        showBarcode(camera, "YT99999999");
        // The new alert is told apart from the dismissed one by identity, because
        // getLatestAlertDialog keeps returning the old one until another is shown.
        waitFor("unknown", () -> ShadowAlertDialog.getLatestAlertDialog() != alert);
        assertEquals("未找到该快递单号", alertTitle());
    }

    @Test
    public void lightSwitchesTheTorch() {
        signIn();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        Camera camera = ((Preview) scan.findViewById(R.id.preview_view)).getCamera();
        TextView tip = (TextView) scan.findViewById(R.id.light_tip_txt);
        scan.findViewById(R.id.light_layout).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals("关闭手电筒", tip.getText().toString());
        scan.findViewById(R.id.light_layout).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals("打开手电筒", tip.getText().toString());
    }


    /** Streams frames of the number, as a camera does, until the list holds the rows. */
    private static void scanUntil(Camera camera, String number, RecyclerView list, int rows) {
        // Each poll first shows a fresh frame, so frames keep coming until the row appears or
        // waitFor fails after 10 s.
        waitFor(number, () -> {
            showBarcode(camera, number);
            return count(list) == rows;
        });
    }


    @Test
    public void photoScanNumbersRowsAndSendsThem() throws InterruptedException {
        signIn();
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Camera camera = ((CameraView) activity.findViewById(R.id.main_camera)).getCamera();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.phone_rcv);

        scanUntil(camera, "13900000002", list, 1);
        // Five more frames of the same number, 50 ms apart, must not add a row, and the one row is
        // numbered 1.
        for (int i = 0; i < 5; i++) {
            showBarcode(camera, "13900000002");
            Thread.sleep(50);
            idle();
        }
        assertEquals(1, count(list));
        assertEquals("1", cellText(list, 0, R.id.code_txt));

        // After switch_btn, a scan with empty shelf and floor fields is refused with a toast. With
        // A and 3 filled in, the second row's code becomes A-3-2.
        activity.findViewById(R.id.switch_btn).performClick();
        showBarcode(camera, "13900000003");
        waitForToast("启用货架必须填写货架和层级");
        ((EditText) activity.findViewById(R.id.shelves_edit)).setText("A");
        ((EditText) activity.findViewById(R.id.floor_edit)).setText("3");
        scanUntil(camera, "13900000003", list, 2);
        assertEquals("A-3-2", cellText(list, 1, R.id.code_txt));

        assertEquals("请选择快递公司", ((TextView) activity.findViewById(R.id.title_txt)).getHint().toString());
        activity.findViewById(R.id.send_push).performClick();
        waitForToast("请选择快递公司!");
        // The company list comes from the server, so the title is clicked again until its dialog
        // lists 4 items. Item 1 then sets the title text checked below.
        waitFor("companies", () -> {
            activity.findViewById(R.id.title_txt).performClick();
            return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length == 4;
        });
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("圆通速递", text(activity, R.id.title_txt));
        activity.findViewById(R.id.send_push).performClick();
        // Sending empties the list, and the server's push records then hold both numbers with the
        // chosen company.
        waitFor("sent", () -> count(list) == 0);
        JSONArray sent = post("/scan/messageorder/queryPushRD.shtml", "pageNumber", "1", "pageSize", "10", "type", "1")
                .getJSONArray("content");
        assertEquals(2, sent.size());
        assertEquals("圆通速递", sent.getJSONObject(0).getJSONObject("expressCompany").getString("express"));
    }

    @Test
    public void photoScanTakesTwentyAtMost() {
        signIn();
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Camera camera = ((CameraView) activity.findViewById(R.id.main_camera)).getCamera();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.phone_rcv);
        // Numbers 13900000011 to 13900000030 fill the list one row at a time. A 21st number must
        // be refused with a toast, leaving 20 rows.
        for (int i = 1; i <= 20; i++) {
            scanUntil(camera, "139000000" + (10 + i), list, i);
        }
        showBarcode(camera, "13900000099");
        waitForToast("一次最多群发20个");
        assertEquals(20, count(list));
    }
}
