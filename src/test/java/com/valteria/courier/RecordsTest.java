/*
 * Robolectric UI tests for the record list, record query, failed-message list and statistics
 * screens. Each test signs in, seeds parcels with wareHouse, opens a screen and waits until its
 * RecyclerView or chart holds the expected contents. The paging tests repeat one pattern.
 * loadMoreRefused first makes a page request fail, then a second loadMore runs with the main
 * looper held, showing that rows arrive only after the UI thread runs, then refresh drops the list
 * back to one page. Several screens are one activity whose int extra (0 or 1) picks the variant,
 * which changes the title and whether the nickname column shows.
 */
package com.valteria.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.valteria.courier.activity.PushFailedActivity;
import com.valteria.courier.activity.PushQueryActivity;
import com.valteria.courier.activity.PushRecordActivity;
import com.valteria.courier.activity.StatisticsActivity;
import com.valteria.courier.utils.DateUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

public class RecordsTest extends AppTest {

    /** Loads more under a token the stand-in refuses, as once the login has expired, then signs in again. */
    private void loadMoreRefused(RecyclerView list) {
        // Expiring the login before loadMore makes that page request fail, and signing in only
        // afterwards keeps the retry under a valid token; the final idle lets the refused response
        // settle before the caller counts rows.
        expireLogin();
        loadMore(list);
        holdMainLooper();
        signIn();
        idle();
    }


    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // measures text as a device does
    @SuppressWarnings("unchecked") // the list's own adapter binds the holder it made
    public void wechatRecordsPageRefreshAndShowNicknames() {
        signIn();
        // Eleven parcels for one number fill the ten-row first page and leave exactly one row for
        // the second, which the counts 10 and 11 below check.
        String[] follower = new String[11];
        java.util.Arrays.fill(follower, "13800000001");
        wareHouse("1", follower);
        wareHouse("1", "13900000002");
        wareHouse("", "13900000003"); // a record without a company
        PushRecordActivity records = open(PushRecordActivity.class, 0);
        RecyclerView list = (RecyclerView) records.findViewById(R.id.push_rcv);
        waitFor("first page", () -> count(list) == 10);
        assertEquals("微信记录", text(records, R.id.title_txt));
        assertEquals(View.VISIBLE, records.findViewById(R.id.wechat_nick_txt).getVisibility());
        assertEquals("小王", cellText(list, 0, R.id.wechat_nick_txt));
        ViewGroup header = (ViewGroup) records.findViewById(R.id.wechat_nick_txt).getParent();
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) { // each cell on one line, apart, under its header
            TextView cell = (TextView) row.getChildAt(i);
            assertEquals(1, cell.getLineCount());
            // A line narrower than its cell means the text fits without clipping and leaves a gap
            // before the next cell.
            assertTrue(cell.getLayout().getLineWidth(0) < cell.getWidth());
            // The cell at index i must start where header column i starts, so row and header need
            // the same child order.
            assertEquals(header.getChildAt(i).getLeft(), cell.getLeft());
        }
        loadMoreRefused(list); // page 2 is asked for again next time
        assertEquals(10, count(list));
        loadMore(list);
        holdMainLooper();
        assertEquals(10, count(list)); // rows change on the UI thread alone
        waitFor("second page", () -> count(list) == 11);
        loadMore(list);
        // After 11 of the 11 records are shown, a further loadMore gets nothing and must produce
        // the no-more-data toast rather than change the list.
        waitForToast("暂时无更多数据!");
        // Refresh reloads page one in place of the rows, so the count falls from 11 back to 10
        // instead of staying or growing.
        refresh(list);
        waitFor("first page again", () -> count(list) == 10);

        // Extra 1 opens the same activity as the text-message list, which holds only the two
        // parcels sent to numbers other than the follower's.
        PushRecordActivity sms = open(PushRecordActivity.class, 1);
        RecyclerView smsList = (RecyclerView) sms.findViewById(R.id.push_rcv);
        waitFor("sms", () -> count(smsList) == 2);
        assertEquals("短信记录", text(sms, R.id.title_txt));
        assertEquals(View.GONE, sms.findViewById(R.id.wechat_nick_txt).getVisibility());
        assertEquals(View.GONE, cell(smsList, 0, R.id.wechat_nick_txt).getVisibility());
        // Row 1 is the earlier seeded parcel, so the list shows newest first.
        assertEquals("13900000002", cellText(smsList, 1, R.id.mobile_txt));
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = smsList.getAdapter();
        // Binding one holder to row 1 (which has a company) and then to row 0 (which has none)
        // checks that binding clears the company text instead of keeping the previous row's value.
        RecyclerView.ViewHolder reused = adapter.createViewHolder(smsList, 0);
        adapter.bindViewHolder(reused, 1);
        adapter.bindViewHolder(reused, 0); // a row scrolled in takes a holder another row left
        assertEquals("", ((TextView) reused.itemView.findViewById(R.id.express_company_txt)).getText().toString());
    }

    /** Picks a row of the pick list that the view drops down. */
    private static void pick(Activity activity, int id, int position) {
        // The click drops down a popup window; its content view is the ListView, and
        // performItemClick passes the position as both position and id.
        activity.findViewById(id).performClick();
        ListView list = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(null, position, position);
    }

    @Test
    public void queryFiltersByDateCompanyStatusAndMobile() {
        signIn();
        // Each entry is phone and express number joined by a colon.
        wareHouse("1", "13900001111:SF00000001");
        wareHouse("3", "13900002222:ZT00000002");
        // Taking this parcel out gives it the picked-up status that is asserted further down.
        post("/scan/wareHouse/outHouse.shtml", "expressNo", "ZT00000002");
        PushQueryActivity query = open(PushQueryActivity.class, 1);
        RecyclerView list = (RecyclerView) query.findViewById(R.id.push_rcv);
        TextView start = (TextView) query.findViewById(R.id.start_date);
        TextView end = (TextView) query.findViewById(R.id.end_date);
        assertEquals("短信查询", text(query, R.id.title_txt));
        // The default range is seven days including today, from six days back to today, both
        // formatted by DateUtil.parseDate.
        assertEquals(DateUtil.parseDate(new Date()), end.getText().toString());
        assertEquals(DateUtil.parseDate(DateUtil.addDate(new Date(), -6)), start.getText().toString());
        waitFor("all", () -> count(list) == 2);
        assertEquals(View.GONE, query.findViewById(R.id.wechat_nick_txt).getVisibility());
        // The WeChat variant of the same screen is opened only to show that its nickname column is
        // visible.
        assertEquals(View.VISIBLE, open(PushQueryActivity.class, 0).findViewById(R.id.wechat_nick_txt).getVisibility());

        // The company list fills from a server response, so the pick is retried until row 3 shows
        // the expected company name.
        waitFor("companies", () -> {
            pick(query, R.id.express_company_edit, 3);
            return "中通快递".equals(text(query, R.id.express_company_edit));
        });
        query.findViewById(R.id.search_btn).performClick();
        holdMainLooper();
        assertEquals(2, count(list)); // rows change on the UI thread alone
        waitFor("company", () -> count(list) == 1);
        assertEquals("已提货", cellText(list, 0, R.id.express_status_txt));
        // Status row 1 with this company matches nothing, because that company's only parcel has
        // been taken out.
        pick(query, R.id.express_status_txt, 1);
        query.findViewById(R.id.search_btn).performClick();
        waitFor("arrived at that company", () -> count(list) == 0);
        // With company row 0 the company limit no longer applies: the one remaining match is the
        // other company's parcel, which is still in stock.
        pick(query, R.id.express_company_edit, 0);
        query.findViewById(R.id.search_btn).performClick();
        waitFor("arrived", () -> count(list) == 1);
        assertEquals("13900001111", cellText(list, 0, R.id.mobile_txt));

        EditText mobile = (EditText) query.findViewById(R.id.mobile_edit);
        EditText four = (EditText) query.findViewById(R.id.mobile_end_edit);
        mobile.setText("13900001111");
        four.setText("22");
        assertEquals("", mobile.getText().toString());
        query.findViewById(R.id.search_btn).performClick();
        // Two digits in the last-digits field are refused at search time, which asks for four.
        assertEquals("请输入后四位!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        mobile.setText("13900002222");
        assertEquals("", four.getText().toString());
        // Status row 0 widens the status filter again, so the picked-up parcel of 13900002222 can
        // match.
        pick(query, R.id.express_status_txt, 0);
        query.findViewById(R.id.search_btn).performClick();
        waitFor("by mobile", () -> count(list) == 1 && "13900002222".equals(
                cellText(list, 0, R.id.mobile_txt)));

        end.performClick();
        DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 0 with day 2 is shown as 2018-01-02.
        dates.updateDate(2018, 0, 2);
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2018-01-02", end.getText().toString());
        query.findViewById(R.id.search_btn).performClick();
        // An end date before every seeded parcel leaves the range empty.
        waitFor("before any", () -> count(list) == 0);
    }

    @Test
    public void failedSmsListsUnsentPagesOfTen() {
        signIn();
        String[] phones = new String[61];
        for (int i = 0; i < phones.length; i++) {
            // i runs from 0 to 60, so 10 + i gives 10 to 70 and the 61 numbers run from
            // 13900000110 to 13900000170.
            phones[i] = "139000001" + (10 + i);
        }
        wareHouse("1", phones);
        // This screen is built directly, with no int extra, unlike the screens opened through
        // open.
        PushFailedActivity failed = Robolectric.buildActivity(PushFailedActivity.class).setup().get();
        RecyclerView list = (RecyclerView) failed.findViewById(R.id.push_rcv);
        waitFor("first page", () -> count(list) == 10);
        // The last seeded number comes first, so this list also shows newest first.
        assertEquals("13900000170", cellText(list, 0, R.id.mobile_txt));
        assertEquals(View.GONE, cell(list, 0, R.id.wechat_nick_txt).getVisibility());
        loadMoreRefused(list);
        loadMore(list);
        holdMainLooper();
        assertEquals(10, count(list));
        waitFor("second page", () -> count(list) == 11);
        // Row 10 continues the descending order across the page boundary: 170 down to 160 is the
        // eleventh number.
        assertEquals("13900000160", cellText(list, 10, R.id.mobile_txt));
        refresh(list);
        waitFor("first page again", () -> count(list) == 10);
    }

    @Test
    public void pushStatisticsDrawLastSevenDays() {
        signIn();
        // Five sends go to four numbers, two of them to 13800000001.
        wareHouse("1", "13800000001", "13800000001", "13900000002", "13900000003", "13900000004");
        StatisticsActivity statistics = open(StatisticsActivity.class, 0);
        LineChart line = (LineChart) statistics.findViewById(R.id.line_chart);
        BarChart bars = (BarChart) statistics.findViewById(R.id.bar_chat);
        waitFor("charts", () -> line.getData() != null && bars.getData() != null);
        assertEquals("推送统计", text(statistics, R.id.title_txt));
        LineData data = line.getData();
        assertEquals("微信推送", data.getDataSetByIndex(0).getLabel());
        // Entry 6 is today, the last of seven days indexed 0 to 6; the first set counts the two
        // sends to 13800000001 and the second the three to the other numbers.
        assertEquals(2f, data.getDataSetByIndex(0).getEntryForIndex(6).getY(), 0);
        assertEquals(3f, data.getDataSetByIndex(1).getEntryForIndex(6).getY(), 0);
        assertEquals(3f, bars.getData().getDataSetByIndex(1).getEntryForIndex(6).getY(), 0);
        String today = DateUtil.parseDate(new Date());
        // The line chart labels today with the full yyyy-MM-dd date, while the bar chart drops the
        // first five characters (year and dash), so 2018-01-02 would show as 01-02.
        assertEquals(today, line.getXAxis().getValueFormatter().getFormattedValue(6, line.getXAxis()));
        assertEquals(today.substring(5), bars.getXAxis().getValueFormatter().getFormattedValue(6, bars.getXAxis()));
    }

    @Test
    public void wareStatisticsListTheDaysExpressNumbersOnTap() {
        signIn();
        // Two parcels carry express numbers and one has none, so the bar counts three parcels but
        // the detail can list only two numbers.
        wareHouse("1", "13900000002:SF00000001", "13900000003:SF00000002", "13900000004");
        StatisticsActivity statistics = open(StatisticsActivity.class, 1);
        BarChart bars = (BarChart) statistics.findViewById(R.id.bar_chat);
        waitFor("chart", () -> bars.getData() != null);
        assertEquals("入库统计", text(statistics, R.id.title_txt));
        assertEquals(3f, bars.getData().getDataSetByIndex(0).getEntryForIndex(6).getY(), 0);
        // Entry 5 is yesterday, when nothing was seeded.
        assertEquals(0f, bars.getData().getDataSetByIndex(0).getEntryForIndex(5).getY(), 0);

        long t = SystemClock.uptimeMillis();
        // A point 20 pixels inside the right edge, at mid height, falls on the last bar, which is
        // today's.
        float x = bars.getWidth() - 20;
        // A down event and an up event 50 ms later at the same point form a tap, which the chart
        // turns into a selection that opens the detail dialog.
        bars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bars.getHeight() / 2f, 0));
        bars.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bars.getHeight() / 2f, 0));
        TextView detail = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.express_detail);
        // The day's express numbers are joined by newlines in the order they were seeded, and the
        // parcel without a number adds no line.
        assertEquals("SF00000001\nSF00000002", detail.getText().toString());
        assertTrue(detail.getParent() instanceof ScrollView);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
