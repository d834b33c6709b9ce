package com.selvirel.tensems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Month grid of the data-record calendar: weekday initials over the shown month's day numbers in
 * seven columns, Sunday first. A tap on a day gives that day's Date to the listener.
 */
public class CalendarView extends View {

    public interface OnItemClickListener {
        void onItemClick(Date startDate, Date endDate, Date date);
    }

    private static final String[] WEEKDAY_INITIALS = {"S", "M", "T", "W", "T", "F", "S"};
    /** One row of weekday initials and six rows of weeks. */
    private static final int ROWS = 7;

    /** Midnight on the first day of the shown month. */
    private final Calendar shownMonth = Calendar.getInstance();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean selectMore;
    private OnItemClickListener itemClickListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
        setCalendarData(new Date());
    }

    public void setSelectMore(boolean selectMore) {
        this.selectMore = selectMore;
    }

    public boolean isSelectMore() {
        return selectMore;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Shows the month of the given date. */
    public void setCalendarData(Date date) {
        shownMonth.setTime(date);
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        shownMonth.set(Calendar.HOUR_OF_DAY, 0);
        shownMonth.set(Calendar.MINUTE, 0);
        shownMonth.set(Calendar.SECOND, 0);
        shownMonth.set(Calendar.MILLISECOND, 0);
        invalidate();
    }

    /** The shown month as year-month-month name, e.g. "2015-1-January". */
    public String getYearAndMonth() {
        return shownMonth.get(Calendar.YEAR) + "-" + (shownMonth.get(Calendar.MONTH) + 1) + "-"
                + shownMonth.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
    }

    public String showPreviousMonth() {
        shownMonth.add(Calendar.MONTH, -1);
        invalidate();
        return getYearAndMonth();
    }

    public String showNextMonth() {
        shownMonth.add(Calendar.MONTH, 1);
        invalidate();
        return getYearAndMonth();
    }

    /** Empty cells before day 1 in the first week row. */
    private int leadingBlanks() {
        return shownMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / (float) ROWS;
        float baseline = (cellHeight - textPaint.descent() - textPaint.ascent()) / 2;
        for (int column = 0; column < 7; column++) {
            canvas.drawText(WEEKDAY_INITIALS[column], (column + 0.5f) * cellWidth, baseline, textPaint);
        }
        int days = shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            int cell = leadingBlanks() + day - 1;
            canvas.drawText(String.valueOf(day), (cell % 7 + 0.5f) * cellWidth,
                    (cell / 7 + 1) * cellHeight + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && itemClickListener != null) {
            int column = (int) (event.getX() / (getWidth() / 7f));
            int row = (int) (event.getY() / (getHeight() / (float) ROWS)) - 1;
            int day = row * 7 + column - leadingBlanks() + 1;
            if (row >= 0 && column < 7 && day >= 1 && day <= shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                Calendar tapped = (Calendar) shownMonth.clone();
                tapped.set(Calendar.DAY_OF_MONTH, day);
                Date date = tapped.getTime();
                // A single tap picks one day, so the range is that day alone.
                itemClickListener.onItemClick(date, date, date);
            }
        }
        return true;
    }
}
