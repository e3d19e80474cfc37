/*
 * Tests HomeActivity and the screens it starts, each against a freshly started CourierServer that
 * the test signs into first. openHome waits until the line chart has data, so checks run only
 * after the home answer has been applied. openHomeOnNewerVersion swaps in a server offering
 * version 2, labelled 1.1, so that the update dialog appears. The tests check account figures, the
 * seven-day charts, the tab switch, the back-twice exit, the station-mode dialog, screens closed
 * before their answers arrive, the update download and cancel, and the shortcuts and rows that
 * start other screens.
 */
package com.valteria.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.ChartData;
import com.valteria.courier.activity.CameraActivity;
import com.valteria.courier.activity.ChargeActivity;
import com.valteria.courier.activity.CousumRecordActivity;
import com.valteria.courier.activity.HomeActivity;
import com.valteria.courier.activity.PushFailedActivity;
import com.valteria.courier.activity.PushQueryActivity;
import com.valteria.courier.activity.PushRecordActivity;
import com.valteria.courier.activity.ScanChooseActivity;
import com.valteria.courier.activity.SettingActivity;
import com.valteria.courier.activity.StatisticsActivity;
import com.valteria.courier.utils.DateUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;

import server.CourierServer;

public class HomeTest extends AppTest {

    private HomeActivity openHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waiting for the line chart's data gives the home request time to be answered and applied
        // before any assertion.
        waitFor("home data", () -> ((LineChart) home.findViewById(R.id.line_chart)).getData() != null);
        return home;
    }

    /** Opens home against a stand-in that offers app version 2 ("1.1"), which asks to update. */
    private HomeActivity openHomeOnNewerVersion() {
        // useServer replaces the server started before the test and repoints courier.server. A new
        // sign-in then takes a token from the new server. Station type 0 is set first because an
        // empty type makes home ask for a mode in a dialog of its own.
        server.stop();
        useServer(CourierServer.start(0, 2, "1.1"));
        signIn();
        post("/scan/home/updateStationType.shtml", "type", "0");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return home;
    }

    @Test
    public void homeShowsAccountTabsSwitchAndBackTwiceExits() {
        signIn();
        post("/scan/home/updateStationType.shtml", "type", "1");
        // Five parcels are warehoused today, three to one number and one each to two others. Both
        // charts must then show 3 in the first data set and 2 in the second at index 6, which is
        // today, and 0 on the six days before.
        wareHouse("1", "13800000001", "13800000001", "13800000001", "13900000002", "13900000003");
        HomeActivity home = openHome();
        assertEquals("48", text(home, R.id.message_remain_txt));
        assertEquals("100.0", text(home, R.id.account_remain_txt));
        LineChart line = (LineChart) home.findViewById(R.id.line_chart);
        BarChart bars = (BarChart) home.findViewById(R.id.barChart1);
        for (ChartData<?> data : new ChartData<?>[] {line.getData(), bars.getData()}) {
            for (int day = 0; day < 7; day++) {
                assertEquals(day == 6 ? 3f : 0f, data.getDataSetByIndex(0).getEntryForIndex(day).getY(), 0);
                assertEquals(day == 6 ? 2f : 0f, data.getDataSetByIndex(1).getEntryForIndex(day).getY(), 0);
            }
        }
        String today = DateUtil.parseDate(new Date());
        assertEquals(today, line.getXAxis().getValueFormatter().getFormattedValue(6, line.getXAxis()));
        // The line chart labels a day with the full date string, and the bar chart with that
        // string minus its first five characters.
        assertEquals(today.substring(5), bars.getXAxis().getValueFormatter().getFormattedValue(6, bars.getXAxis()));

        // Switching to the mine tab must colour its label with home_code_color, turn the work
        // label black, show my_select and hide the fragment tagged homeFrament. The home tab then
        // reverses this.
        home.findViewById(R.id.mine_layout).performClick();
        idle();
        int blue = home.getResources().getColor(R.color.home_code_color);
        assertEquals(blue, ((TextView) home.findViewById(R.id.my_txt)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) home.findViewById(R.id.work_txt)).getCurrentTextColor());
        assertEquals(R.drawable.my_select, shadowOf(((ImageView) home.findViewById(R.id.my_img)).getDrawable()).getCreatedFromResId());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("homeFrament").isHidden());
        home.findViewById(R.id.home_layout).performClick();
        idle();
        assertEquals(R.drawable.work_select, shadowOf(((ImageView) home.findViewById(R.id.work_img)).getDrawable()).getCreatedFromResId());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("mineFramentTag").isHidden());

        // Each press sends a down and then an up event, as a real key does. The first press only
        // shows a toast; the second finishes the activity.
        pressBack(home);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        pressBack(home);
        assertTrue(home.isFinishing());
    }

    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void emptyStationTypeAsksForModeAndSavesIt() {
        signIn();
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor("mode dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请选择站点模式", shadowOf(dialog).getTitle().toString());
        // Choosing mobile_txt and confirming must save station type 0 both in MainApplication and
        // on the server, and close the dialog.
        dialog.findViewById(R.id.mobile_txt).performClick();
        dialog.findViewById(R.id.sure_btn).performClick();
        waitForToast("修改成功!");
        waitFor("mode kept", () -> "0".equals(MainApplication.getInstance().getStationType()));
        assertFalse(dialog.isShowing());
        assertEquals(0, post("/scan/bank/queryMyInfo.shtml").getJSONObject("content").getJSONObject("admin").getIntValue("stationType"));
    }

    @Test
    public void homeAndBillsClosedBeforeTheirAnswersStayUp() {
        signIn();
        // Both screens are set up and destroyed while this lock on the server object is held.
        // After the lock is released, holdMainLooper gives the late answers time to arrive and
        // idle delivers them. The test fails only if idle throws or AppTest's handler records a
        // crash.
        synchronized (server) { // the stand-in answers once the screens are gone
            Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
            Robolectric.buildActivity(CousumRecordActivity.class).setup().pause().stop().destroy();
        }
        holdMainLooper();
        idle();
    }

    @Test
    public void newerVersionDownloadsAndStartsInstall() {
        HomeActivity home = openHomeOnNewerVersion();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本1.1，是否现在更新?", shadowOf(dialog).getTitle().toString());
        // Confirming starts the download. The dialog closes when the download ends, showing 100%
        // progress, and an install intent follows.
        dialog.findViewById(R.id.sure_btn).performClick();
        waitFor("install", () -> !dialog.isShowing());
        assertEquals("正在下载:100%", ((TextView) dialog.findViewById(R.id.progress_txt)).getText().toString());
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is written to the app's external files dir as swhj.apk and must be 64 KiB long.
        // The intent carries a FileProvider content URI with read permission granted, not a file
        // path.
        File apk = new File(home.getExternalFilesDir(null), "swhj.apk"); // the app's own, handed on by FileProvider
        assertEquals("content://com.valteria.courier.fileprovider/apk/swhj.apk", install.getData().toString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals(64 * 1024, apk.length());
    }

    @Test
    public void updateDialogCancelCloses() {
        openHomeOnNewerVersion();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shortcutsOpenTheirScreens() {
        signIn();
        post("/scan/home/updateStationType.shtml", "type", "1");
        HomeActivity home = openHome();
        // The scan shortcut passes the station type as a string extra, here the "1" set above.
        home.findViewById(R.id.scan_ware_img).performClick();
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(ScanChooseActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("1", scan.getStringExtra("stationType"));
        // Type -1 means the started intent has no type extra. The rows below open the same screen
        // class with type 1 or 0.
        assertOpens(home, R.id.ware_txt, CameraActivity.class, -1);
        assertOpens(home, R.id.consum_txt, CameraActivity.class, -1);
        assertOpens(home, R.id.message_record_layout, PushRecordActivity.class, 1);
        assertOpens(home, R.id.message_query_layout, PushQueryActivity.class, 1);
        assertOpens(home, R.id.wechat_record_layout, PushRecordActivity.class, 0);
        assertOpens(home, R.id.wechat_query_layout, PushQueryActivity.class, 0);
        assertOpens(home, R.id.statics_layout, StatisticsActivity.class, 0);
        assertOpens(home, R.id.express_statics_layout, StatisticsActivity.class, 1);
    }

    @Test
    public void mineShowsAccountAndOpensItsRows() {
        signIn();
        post("/scan/home/updateStationType.shtml", "type", "1");
        HomeActivity home = openHome();
        home.findViewById(R.id.mine_layout).performClick();
        // The mine tab's account text reads station once the account info has loaded. Each row
        // click must then start the screen at the same index in screens.
        waitFor("my info", () -> "station".equals(text(home, R.id.your_account)));
        int[] rows = {R.id.charge_layout, R.id.bill_record_layout, R.id.fail_message_layout, R.id.setting_layout};
        Class<?>[] screens = {ChargeActivity.class, CousumRecordActivity.class, PushFailedActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), next(home));
        }
    }
}
