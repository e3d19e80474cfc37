// Stand-in for TimeSelector (org.feezu.liuli.timeselector), which no registry serves: only the members this app calls.
package org.feezu.liuli.timeselector;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A plain date dialog limited to startDate..endDate, opening on endDate. The picked day is handed
 * back as "yyyy-MM-dd HH:mm": 00:00 in YMD mode, the end date's time in YMDHM mode.
 */
public class TimeSelector {
    public interface ResultHandler {
        void handle(String time);
    }

    public enum MODE {
        YMD, YMDHM
    }

    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    private final Context mContext;
    private final ResultHandler mHandler;
    private final Calendar mStart;
    private final Calendar mEnd;
    private MODE mMode = MODE.YMDHM;

    public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        mContext = context;
        mHandler = resultHandler;
        mStart = parse(startDate);
        mEnd = parse(endDate);
    }

    private Calendar parse(String date) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(mFormat.parse(date));
        } catch (ParseException | NullPointerException e) {
            // 解析失败用当前时间
        }
        return c;
    }

    public void setMode(MODE mode) {
        mMode = mode;
    }

    /** The dialog has no wheels, so there is nothing to loop. */
    public void setIsLoop(boolean isLoop) {
    }

    public void show() {
        DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar c = (Calendar) mEnd.clone();
                c.set(year, month, dayOfMonth);
                if (mMode == MODE.YMD) {
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                }
                mHandler.handle(mFormat.format(c.getTime()));
            }
        }, mEnd.get(Calendar.YEAR), mEnd.get(Calendar.MONTH), mEnd.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(mStart.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(mEnd.getTimeInMillis());
        dialog.show();
    }
}
