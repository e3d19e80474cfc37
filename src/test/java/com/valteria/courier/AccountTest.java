/*
 * Tests the recharge screen and the bill records screen against a CourierServer, each after
 * signing in. The records test restarts the server on the same port to make one page request fail.
 * Before some checks it calls holdMainLooper, so that an answer which has already arrived on
 * OkHttp's threads is shown not to change a list until the main looper runs.
 */
package com.valteria.courier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.valteria.courier.activity.ChargeActivity;
import com.valteria.courier.activity.CousumRecordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import server.CourierServer;

public class AccountTest extends AppTest {

    @Test
    public void rechargeNeedsAmountAndIsNeverCreditedUnpaid() {
        signIn();
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        charge.findViewById(R.id.pay_btn).performClick();
        waitForToast("请输入充值金额!");
        ((EditText) charge.findViewById(R.id.money_edit)).setText("50");
        // With an amount of 50 but no completed payment, the screen must report it and the
        // server's balance must stay at 100.0.
        charge.findViewById(R.id.pay_btn).performClick();
        waitForToast("支付未完成，未充值");
        assertEquals(100.0, post("/scan/bank/queryMyInfo.shtml").getJSONObject("content").getDoubleValue("money"), 0);
    }

    @Test
    public void billRecordsPageChargesAndShowSmsUse() {
        signIn();
        wareHouse("1", "13900000002", "13900000003");
        CousumRecordActivity records = Robolectric.buildActivity(CousumRecordActivity.class).setup().get();
        RecyclerView charges = (RecyclerView) records.findViewById(R.id.consum_rcv);
        RecyclerView sms = (RecyclerView) records.findViewById(R.id.push_rcv);
        waitFor("first page", () -> count(charges) == 10);

        int port = server.port();
        // Keeping the port lets the app reach the restarted server unchanged. Signing in again
        // replaces the saved token with one issued by the new server.
        server.stop();
        loadMore(charges); // fails on the network, so the next load asks for page 2 again
        holdMainLooper();
        server = CourierServer.start(port);
        signIn();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the footer gives up
        loadMore(charges);
        holdMainLooper();
        // The second page's answer may already be waiting, but the count stays at 10 until idle
        // runs the looper; waitFor then sees 12.
        assertEquals(10, count(charges)); // rows change on the UI thread alone
        waitFor("second page", () -> count(charges) == 12);
        loadMore(charges);
        waitForToast("暂时无更多数据!");
        refresh(charges);
        holdMainLooper();
        assertEquals(12, count(charges));
        waitFor("refreshed", () -> count(charges) == 10);

        records.findViewById(R.id.push_tab_txt).performClick();
        idle();
        assertEquals(View.VISIBLE, sms.getVisibility());
        waitFor("sms use", () -> count(sms) == 2);
        post("/scan/wareHouse/wareHouse.shtml", "json", "[{\"mobile\":\"13900000004\",\"code\":\"3\"}]",
                "isLost", "false", "expressId", "1");
        refresh(sms);
        holdMainLooper();
        assertEquals(2, count(sms));
        // Before this refresh the list still shows the 2 rows loaded earlier; after it, only the
        // parcel warehoused since the restart is listed.
        waitFor("sms use refreshed", () -> count(sms) == 1); // the restarted stand-in kept no parcels
        records.findViewById(R.id.month_tab_txt).performClick();
        waitFor("sms this month", () -> "2".equals(text(records, R.id.first_message_txt)));
        assertEquals("0", text(records, R.id.second_message_txt));
    }
}
