/*
 * Checks how TimeRecorder counts a session and how RecordDbHelper stores and reads rows under
 * Robolectric. Each row is read back as a Point in a map keyed KEY0, KEY1 and so on. In MODE rows
 * y holds the mode and x the duration; INTENSITY rows hold the intensity in y.
 */
package com.selvirel.tensems;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.HashMap;

/** TimeRecorder's session length and RecordDbHelper's rows. */
@RunWith(RobolectricTestRunner.class)
public class SessionRecordTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshRecorder() {
        ReflectionHelpers.setStaticField(TimeRecorder.class, "instance", null);
        MassagerProtocol.setConnected(false);
    }

    /**
     * Opens its own readable database for each call and closes it after the query.
     */
    private HashMap<String, Point> rows(String table, String date) {
        RecordDbHelper helper = new RecordDbHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        HashMap<String, Point> rows = helper.queryModes(db, table, date);
        db.close();
        return rows;
    }

    @Test
    public void durationIsTheCountdownSinceTheLastSaveAndOnlyLongerSessionsAreStored() {
        TimeRecorder recorder = TimeRecorder.getInstance(context);
        recorder.updateTime(30);
        recorder.saveSession();
        // The countdown from 30 to 24 adds 6; the jump up to 40 adds nothing.
        recorder.updateTime(24);
        recorder.updateTime(40);
        assertEquals(6, TimeRecorder.duration);

        MassagerProtocol.setMode(4);
        MassagerProtocol.setIntensity(35);
        recorder.saveSession();
        // Saving stores the mode and intensity with the duration and resets it to 0; the single
        // INTENSITY row for today shows that the first save, made before any countdown, stored
        // none.
        assertEquals(0, TimeRecorder.duration);
        String today = DateFormatter.format(new Date());
        assertEquals(4, rows("MODE", today).get("KEY0").yCoord);
        assertEquals(6, rows("MODE", today).get("KEY0").xCoord);
        assertEquals(35, rows("INTENSITY", today).get("KEY0").yCoord);
        assertEquals(1, rows("INTENSITY", today).size());
    }

    @Test
    public void rowsOfADateComeInInsertOrderUnderConsecutiveKeys() {
        RecordDbHelper helper = new RecordDbHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Another date's row sits between these two, yet the rows for the queried date still get
        // consecutive keys.
        helper.insertMode(db, "2015-02-10", 3, 10);
        helper.insertMode(db, "2015-02-11", 9, 99);
        helper.insertMode(db, "2015-02-10", 5, 20);
        helper.insertIntensity(db, "2015-02-10", 40, 30);
        db.close();

        HashMap<String, Point> modes = rows("MODE", "2015-02-10");
        assertEquals(2, modes.size());
        assertEquals(3, modes.get("KEY0").yCoord);
        assertEquals(10, modes.get("KEY0").xCoord);
        assertEquals(5, modes.get("KEY1").yCoord);
        assertEquals(20, modes.get("KEY1").xCoord);
        assertEquals(40, rows("INTENSITY", "2015-02-10").get("KEY0").yCoord);
        assertEquals(0, rows("INTENSITY", "2015-02-11").size());
    }
}
