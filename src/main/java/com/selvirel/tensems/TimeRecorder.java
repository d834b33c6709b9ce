/*
 * Tracks how long a session has run and saves it to the database. updateTime is fed countdown
 * times. saveSession writes a mode row and an intensity row for today with the elapsed duration,
 * then restarts the countdown from the protocol's current time. The timing fields are static, so
 * every instance shares them.
 */
package com.selvirel.tensems;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Date;

/**
 * Measures one session as a countdown. startTime is the time at reset and duration is startTime
 * minus currentTime.
 */
public class TimeRecorder {
    private static TimeRecorder instance;
    private static Context appContext;
    public static int startTime;
    public static int currentTime;
    public static int duration;

    public TimeRecorder(Context appContext){
        TimeRecorder.appContext = appContext;
        startTime = MassagerProtocol.getTime();
        duration = 0;
        currentTime = startTime;
    }

    /**
     * Returns the shared instance, creating it on the first call; the stored context is replaced
     * on every call, and saveSession uses the latest one.
     */
    public static TimeRecorder getInstance(Context appContext){
        TimeRecorder.appContext = appContext;
        if (instance == null){
            instance = new TimeRecorder(appContext);
        }
        return instance;
    }

    public void saveSession(){
        Log.e("TimeRecord", "mStartTime:"+startTime+" mCurrTime:"+currentTime+" mDuration:"+duration);
        // A session with no elapsed time writes nothing, but it is still reset below.
        if (duration > 0) {
            int mode = MassagerProtocol.getMode();
            int intensity = MassagerProtocol.getIntensity();
            String today = DateFormatter.format(new Date(System.currentTimeMillis()));
            RecordDbHelper helper = new RecordDbHelper(appContext);
            SQLiteDatabase db = helper.getReadableDatabase();
            // Both rows get the same date and the same duration as their time.
            helper.insertMode(db, today, mode, duration);
            helper.insertIntensity(db, today, intensity, duration);
            helper.close();
            db.close();
        }
        startTime = MassagerProtocol.getTime();
        duration = 0;
        currentTime = startTime;
    }

    public void updateTime(int time){
        // For example, startTime 30 and time 25 give duration 5. A time at or above startTime
        // leaves currentTime and duration unchanged.
        if (startTime > time) {
            currentTime = time;
        }
        duration = startTime - currentTime;
    }
}
