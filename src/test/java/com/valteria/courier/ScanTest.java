/*
 * Robolectric tests of the scanning flow: the mode chooser, and ScanActivity in serial, shelf and
 * not-picked-up modes for station types "0" and "1". Each test signs in and calls openScan, which
 * sets the station type, opens the screen and stores it with its camera and pending-rows list in
 * the shared fields. Input arrives as barcodes shown to that camera, text typed into dialogs, or
 * speech. The tests check toasts, the pending rows and, through records, what the server stored,
 * newest first. Saving the SEND_TEN push type before signIn keeps scanned rows pending until the
 * send button is pressed; without it each scan is sent at once.
 */
package com.valteria.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valteria.courier.activity.ScanActivity;
import com.valteria.courier.activity.ScanChooseActivity;
import com.valteria.courier.activity.WareActivity;
import com.valteria.courier.model.PushModel2;
import com.valteria.courier.utils.LoginUtil;
import com.valteria.courier.utils.SharedPrefrenceUtil;
import com.valteria.courier.view.Preview;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ScanTest extends AppTest {
    private ScanActivity scan;
    private Camera camera;
    private RecyclerView rows;

    private void openScan(String stationType, int type) {
        // The station type is set on the application before the screen opens, and tests reopen the
        // screen with another type to switch behaviour; each call replaces scan, camera and rows.
        MainApplication.getInstance().setStationType(stationType);
        scan = open(ScanActivity.class, type);
        camera = ((Preview) scan.findViewById(R.id.preview_view)).getCamera();
        rows = (RecyclerView) scan.findViewById(R.id.phone_rcv);
    }

    /** Picks a company from the bottom list that the server's companies fill. */
    private void pickCompany(int index) {
        // The company list fills only after a server reply, so this waits until the latest dialog
        // contains it before clicking row index.
        waitFor("companies", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.express_rcv) != null);
        RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.express_rcv);
        cell(list, index, R.id.express_name).performClick();
    }

    private JSONArray records(String type) {
        // Reads the first ten stored records for one type; type "1" holds the serial and
        // express-number fields and type "0" the nickname, and index 0 is the newest.
        return post("/scan/messageorder/queryPushRD.shtml", "pageNumber", "1", "pageSize", "10", "type", type)
                .getJSONArray("content");
    }

    @Test
    public void chooseOpensEachModeAndOutboundOnlyForExpressStations() {
        // Station type "1" shows the outbound entry, "0" hides it, and an intent with no station
        // type shows it as well.
        Intent withType = new Intent(app, ScanChooseActivity.class).putExtra("stationType", "1");
        ScanChooseActivity choose = Robolectric.buildActivity(ScanChooseActivity.class, withType).setup().get();
        assertOpens(choose, R.id.ser_layout, ScanActivity.class, 0);
        assertOpens(choose, R.id.shelves_layout, ScanActivity.class, 1);
        assertOpens(choose, R.id.not_get_layout, ScanActivity.class, 2);
        assertOpens(choose, R.id.ware_layout, WareActivity.class, 1);
        assertEquals(View.VISIBLE, choose.findViewById(R.id.ware_layout).getVisibility());
        Intent smsOnly = new Intent(app, ScanChooseActivity.class).putExtra("stationType", "0");
        choose = Robolectric.buildActivity(ScanChooseActivity.class, smsOnly).setup().get();
        assertEquals(View.GONE, choose.findViewById(R.id.ware_layout).getVisibility());
        choose = Robolectric.buildActivity(ScanChooseActivity.class).setup().get();
        assertEquals(View.VISIBLE, choose.findViewById(R.id.ware_layout).getVisibility());
    }

    @Test
    public void smsStationSendsEachScannedPhoneAtOnce() {
        signIn();
        openScan("0", ScanActivity.SER_TYPE);
        pickCompany(0);
        // The first typed value sets the starting serial and the English entry adds a letter
        // prefix, so the first send carries A-5.
        typeInDialog("5");
        scan.findViewById(R.id.english_layout).performClick();
        typeInDialog("A");
        showBarcode(camera, "SF12345678");
        // A text-message station accepts only phone numbers, so an express-number barcode is
        // refused.
        assertEquals("请扫描手机号!", ShadowToast.getTextOfLatestToast());
        showBarcode(camera, "13900000002");
        // Using serial 5 moves the next code on to 6.
        assertEquals("6", text(scan, R.id.next_code_txt));
        waitForToast("发送成功");
        // Without SEND_TEN each phone is sent as soon as it is scanned, so no row stays pending.
        assertEquals(0, count(rows));
        // Scanning the same phone again adds no second record, as the size check of 1 shows.
        showBarcode(camera, "13900000002");
        idle();
        JSONArray sent = records("1");
        assertEquals(1, sent.size());
        assertEquals("A-5", sent.getJSONObject(0).getString("pushSer"));
        assertEquals("顺丰速运", sent.getJSONObject(0).getJSONObject("expressCompany").getString("express"));
    }

    @Test
    public void smsStationShelfCodesAndTenModeSendOnButton() {
        SharedPrefrenceUtil.savePushType("SEND_TEN", app);
        signIn();
        openScan("0", ScanActivity.S_TYPE);
        pickCompany(1);
        showBarcode(camera, "13900000002");
        // Shelf mode refuses any scan until the shelf, floor and starting serial are all filled
        // in.
        assertEquals("货架,层级数,序列号不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) scan.findViewById(R.id.shelves_edit)).setText("B");
        ((EditText) scan.findViewById(R.id.floor_edit)).setText("2");
        ((EditText) scan.findViewById(R.id.begin_ser_edit)).setText("1");
        showBarcode(camera, "13900000002");
        showBarcode(camera, "13800000001");
        assertEquals(2, count(rows));
        // Codes are shelf-floor-serial, and the newest row is on top, so the second phone scanned
        // (serial 2) is row 0.
        assertEquals("B-2-2", cellText(rows, 0, R.id.code_txt));
        assertEquals("B-2-1", cellText(rows, 1, R.id.code_txt));
        scan.findViewById(R.id.send_push).performClick();
        waitForToast("发送成功");
        assertEquals(0, count(rows));
        // One press of the send button stores a record under type "0", with the nickname, as well
        // as one under type "1", with the code.
        assertEquals("小王", records("0").getJSONObject(0).getString("nickname"));
        assertEquals("B-2-1", records("1").getJSONObject(0).getString("pushSer"));
    }

    @Test
    public void smsStationTakesTwentyAtMost() {
        SharedPrefrenceUtil.savePushType("SEND_TEN", app);
        signIn();
        openScan("0", ScanActivity.SER_TYPE);
        // Twenty-one phones, 13900000010 to 13900000030, are typed; the 21st is refused, leaving
        // 20 rows.
        for (int i = 10; i <= 30; i++) {
            scan.findViewById(R.id.add_img).performClick();
            typeInDialog("139000000" + i);
        }
        assertEquals("一次最多发送20条", ShadowToast.getTextOfLatestToast());
        assertEquals(20, count(rows));
    }

    @Test
    public void expressStationPairsPhoneWithExpressNumberOnce() {
        signIn();
        openScan("1", ScanActivity.SER_TYPE);
        pickCompany(2);
        typeInDialog("1");
        // At a type "1" station a scanned phone waits as a row until an express number arrives,
        // and that pair is what gets sent.
        showBarcode(camera, "13900000002");
        assertEquals("13900000002", cellText(rows, 0, R.id.mobile_txt));
        showBarcode(camera, "ZT00000001");
        waitForToast("发送成功");
        assertEquals("ZT00000001", records("1").getJSONObject(0).getString("expressNo"));

        showBarcode(camera, "13900000003");
        // Reusing an express number that is already stored, even with another phone, brings up an
        // alert, and no record is added.
        showBarcode(camera, "ZT00000001");
        waitFor("already in", () -> "该快递单号已经入过库，请不要重复入库!".equals(alertTitle()));
        assertEquals(1, records("1").size());
    }

    @Test
    public void typedExpressNumbersNeedPhoneAndLength() {
        signIn();
        openScan("1", ScanActivity.SER_TYPE);
        pickCompany(0);
        typeInDialog("1");
        // An express number cannot be added before any phone has been scanned.
        scan.findViewById(R.id.add_code_img).performClick();
        assertEquals("请先扫描手机号!", ShadowToast.getTextOfLatestToast());
        scan.findViewById(R.id.add_img).performClick();
        typeInDialog("13900000004");
        scan.findViewById(R.id.add_img).performClick();
        typeInDialog("1390000000");
        assertEquals("手机号为11位", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // open to correct, nothing taken
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        scan.findViewById(R.id.add_code_img).performClick();
        // The short number is refused, and no new click comes before the next entry, which goes
        // into the dialog still open.
        typeInDialog("1234");
        assertEquals("快递单号不能低于8位", ShadowToast.getTextOfLatestToast());
        typeInDialog("YD00000004");
        waitForToast("发送成功");
        assertEquals("YD00000004", records("1").getJSONObject(0).getString("expressNo"));

        // Reopening as a type "0" station refuses typed express numbers altogether.
        openScan("0", ScanActivity.SER_TYPE);
        scan.findViewById(R.id.add_code_img).performClick();
        assertEquals("纯短信不能添加快递单号!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notPickedUpScanSendsLostPush() {
        signIn();
        // Seeding the parcel stores one record, so the reminder sent below brings the count to 2.
        post("/scan/wareHouse/wareHouse.shtml", "json", "[{\"mobile\":\"13900000002\",\"code\":\"7\",\"expressno\":\"SF20000002\"}]",
                "isLost", "false", "expressId", "1");
        openScan("1", ScanActivity.LOST_TYPE);
        showBarcode(camera, "SF20000002");
        waitForToast("发送成功");
        JSONArray sent = records("1");
        assertEquals(2, sent.size());
        assertEquals("13900000002", sent.getJSONObject(0).getString("mobile"));
        // The newest record is the reminder and carries the lost flag.
        assertTrue(sent.getJSONObject(0).getBooleanValue("lost"));
        showBarcode(camera, "SF20000002"); // the scanner sees the sent parcel again: ignored
        showBarcode(camera, "SF20000009"); // not in yet: refused, kept to send again
        waitForToast("未找到该快递单号的入库记录");
        // The refused number is seeded only afterwards, so the send button resends it and adds
        // both its seeding record and its reminder, bringing the total to 4.
        post("/scan/wareHouse/wareHouse.shtml", "json", "[{\"mobile\":\"13900000009\",\"code\":\"9\",\"expressno\":\"SF20000009\"}]",
                "isLost", "false", "expressId", "1");
        scan.findViewById(R.id.send_push).performClick(); // a code station picks no company here
        waitFor("sent by the button", () -> records("1").size() == 4);
        JSONObject latest = records("1").getJSONObject(0);
        assertEquals("13900000009", latest.getString("mobile"));

        // This parcel has an empty express number, so a type "0" station can find it only by
        // phone.
        post("/scan/wareHouse/wareHouse.shtml", "json", "[{\"mobile\":\"13900000003\",\"code\":\"8\",\"expressno\":\"\"}]",
                "isLost", "false", "expressId", "1");
        openScan("0", ScanActivity.LOST_TYPE); // a 纯短信 station reminds by phone alone
        pickCompany(0);
        showBarcode(camera, "13900000003");
        // Seeding and the reminder add two records, raising the count from 4 to 6.
        waitFor("phone reminder", () -> records("1").size() == 6);
        latest = records("1").getJSONObject(0);
        assertEquals("13900000003", latest.getString("mobile"));
        assertTrue(latest.getBooleanValue("lost"));
    }

    @Test
    public void savedTemplateSendsThroughV2() {
        signIn();
        // The template holds a ${code} placeholder; saving its first stored copy as MODEL_DATA
        // makes sends fill that placeholder from the code.
        post("/scan/pushmodel/v2/uploadushModel.shtml", "type", "0", "content", "【示例驿站】请凭${code}取件");
        LoginUtil.saveData(app, post("/scan/pushmodel/v2/queryPushModel.shtml", "type", "0")
                .getJSONArray("content").getObject(0, PushModel2.class), "MODEL_DATA");
        openScan("0", ScanActivity.SER_TYPE);
        pickCompany(0);
        typeInDialog("8");
        showBarcode(camera, "13900000002");
        waitForToast("发送成功");
        // Code 8 typed above replaces ${code} in the saved template.
        assertEquals("【示例驿站】请凭8取件", records("1").getJSONObject(0).getString("pushMessage"));

        // Once the saved template is cleared, the next send builds its text without it and uses
        // the next code, 9.
        LoginUtil.clearModelData(app);
        showBarcode(camera, "13900000003");
        waitFor("v1", () -> records("1").size() == 2);
        assertEquals("您的顺丰速运快递已到站，取件码9", records("1").getJSONObject(0).getString("pushMessage"));
    }

    /** The speech stand-in hears the words; its answer comes a second later. */
    private void say(String words) {
        System.setProperty("speech.heard", words);
        scan.findViewById(R.id.sound_img).performClick();
        // Idling for one second lets the delayed speech result reach the screen before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void voiceAddsHeardPhoneTipsBadSpeechAndStopsWhenClosed() {
        SharedPrefrenceUtil.savePushType("SEND_TEN", app);
        signIn();
        openScan("0", ScanActivity.SER_TYPE);
        say("13900000006");
        Dialog listening = ShadowDialog.getLatestDialog();
        assertEquals("倾听中...", ((TextView) listening.findViewById(R.id.loading_txt)).getText().toString());
        assertTrue(listening.isShowing());
        assertEquals("13900000006", cellText(rows, 0, R.id.mobile_txt));
        // Three refusals follow, each with its own toast: words that are not digits, too few
        // digits, and an 11-digit number not starting with 1.
        say("一三九");
        assertEquals("请语音纯数字！", ShadowToast.getTextOfLatestToast());
        say("1390000");
        assertEquals("请语音11位手机号！", ShadowToast.getTextOfLatestToast());
        say("23900000006");
        assertEquals("请语音1开头的手机号！", ShadowToast.getTextOfLatestToast());

        System.setProperty("speech.heard", "13900000007");
        scan.findViewById(R.id.sound_img).performClick();
        // Cancelling the listening dialog before the answer arrives drops the heard number, so
        // after five idle seconds there is still one row.
        listening.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, count(rows));
    }

    @Test
    public void rowsCanBeEditedAndDeletedBeforeSending() {
        SharedPrefrenceUtil.savePushType("SEND_TEN", app);
        signIn();
        openScan("0", ScanActivity.SER_TYPE);
        pickCompany(0);
        typeInDialog("1");
        for (String phone : new String[]{"13900000002", "13900000003"}) {
            scan.findViewById(R.id.add_img).performClick();
            typeInDialog(phone);
        }
        // Row 0 is the newest row, the second phone typed, which the edit dialog shows before it
        // is replaced.
        cell(rows, 0, R.id.mobile_txt).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText message = (EditText) edit.findViewById(R.id.message_txt);
        assertEquals("13900000003", message.getText().toString());
        message.setText("13900000009");
        edit.findViewById(R.id.btnalertdialogpositive).performClick();
        // The express number is set on the same edited row through its own edit dialog.
        cell(rows, 0, R.id.expressno_txt).performClick();
        edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.message_txt)).setText("SF30000003");
        edit.findViewById(R.id.btnalertdialogpositive).performClick();
        // Idling lays the list out, so a holder exists for position 1 (13900000002) before it is
        // long-pressed and its deletion confirmed.
        idle();
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.scan_layout).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnalertdialogpositive).performClick();
        assertEquals(1, count(rows));
        assertEquals("13900000009", cellText(rows, 0, R.id.mobile_txt));

        scan.findViewById(R.id.send_push).performClick();
        waitForToast("发送成功");
        JSONArray sent = records("1");
        assertEquals(1, sent.size());
        assertEquals("13900000009", sent.getJSONObject(0).getString("mobile"));
        // The sent record carries both edited values, the changed phone and the added express
        // number.
        assertEquals("SF30000003", sent.getJSONObject(0).getString("expressNo"));
    }
}
