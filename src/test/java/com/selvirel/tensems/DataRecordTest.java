/*
 * Records a session and reads it back on the data-record page, whose charts first show today and
 * then whichever day is picked in the calendar dialog. tapDay finds a day's cell the same way
 * CalendarView draws it, and a one-point drag gives the down and up that CalendarView acts on. The
 * dialog's arrows step the header a month at a time. The same dialog closes after a pick, and when
 * left open it closes after about ten seconds.
 */
package com.selvirel.tensems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.byone.relief.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** A recorded session on the data-record page, for today and for its date in the calendar. */
public class DataRecordTest extends AppTestBase {

    private static String header(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.calendarCenter)).getText().toString();
    }

    /** The header's text for the month that is the given number of months from now. */
    private static String month(int fromNow) {
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, fromNow);
        return month.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + " " + month.get(Calendar.YEAR);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        pass(200);
    }

    /** A tap on the day's cell: a row of weekday initials, then weeks from Sunday. */
    private static void tapDay(CalendarView calendar, Calendar day) {
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // This is CalendarView's leading blanks plus day - 1. Example: a month whose first falls
        // on a Wednesday has 3 blanks, so day 10 is cell 12, in column 5 and week row 1. It is
        // tapped 2.5 row heights down because the first row holds the weekday initials.
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
        float width = calendar.getWidth() / 7f;
        // Seven rows, to match CalendarView's ROWS.
        float height = calendar.getHeight() / 7f;
        drag(calendar, (cell % 7 + 0.5f) * width, (cell / 7 + 1.5f) * height);
    }

    @Test
    public void recordedSessionShowsForTodayAndForItsDatePickedInTheCalendar() throws InterruptedException {
        launchConnected();
        massager.reportTime(25);
        pass(200);
        CircularSeekBar dial = main.findViewById(R.id.csbIntensity);
        drag(dial, dial.getWidth() * 0.1f, dial.getHeight() / 2f);

        SubSettingMainActivity pages = openPage(6);
        String today = DateFormatter.format(new Date());
        TextView date = pages.findViewById(R.id.tvDate);
        ChartView modes = pages.findViewById(R.id.cvMode);
        ChartView intensities = pages.findViewById(R.id.cvIntensity);
        assertEquals(today, date.getText().toString());
        assertEquals(1, modes.seriesData.size());
        assertEquals(1, modes.seriesData.get("KEY0").yCoord);
        assertEquals(5, modes.seriesData.get("KEY0").xCoord);
        assertEquals(0, intensities.seriesData.get("KEY0").yCoord);

        tap(pages, R.id.btnDataRecord);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(month(0), header(dialog));
        click(dialog, R.id.calendarRight);
        assertEquals(month(1), header(dialog));
        click(dialog, R.id.calendarLeft);
        click(dialog, R.id.calendarLeft);
        assertEquals(month(-1), header(dialog));

        Calendar empty = Calendar.getInstance();
        // Day 10 of last month has no recorded session, so both charts come back empty.
        empty.set(Calendar.DAY_OF_MONTH, 10);
        empty.add(Calendar.MONTH, -1);
        tapDay(dialog.findViewById(R.id.calendar), empty);
        // Picking a day closes the dialog and loads that date's records into the page.
        assertFalse(dialog.isShowing());
        assertEquals(DateFormatter.format(empty.getTime()), date.getText().toString());
        assertEquals(0, modes.seriesData.size());
        assertEquals(0, intensities.seriesData.size());

        tap(pages, R.id.btnDataRecord);
        // The reopened dialog still shows last month, the one the day was picked from, so one step
        // right returns to the current month.
        click(dialog, R.id.calendarRight);
        assertEquals(month(0), header(dialog));
        tapDay(dialog.findViewById(R.id.calendar), Calendar.getInstance());
        assertEquals(today, date.getText().toString());
        assertEquals(1, modes.seriesData.size());

        tap(pages, R.id.btnDataRecord);
        assertTrue(dialog.isShowing());
        // Real time passes before pass runs the looper, and the test expects the open dialog to
        // have closed by itself after just over ten seconds.
        Thread.sleep(10_300);
        pass(100);
        assertFalse(dialog.isShowing());
    }
}
