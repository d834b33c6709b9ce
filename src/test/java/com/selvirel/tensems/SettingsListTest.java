/*
 * Switches MainActivity to its settings list and checks which SubSettingMainActivity page each
 * input opens, reading the KEY_SUB_INDEX extra of the next started intent. Rows map to pages 0 to
 * 8 in ROWS order. Drags on the llAll container are placed by the title bar's and the first row's
 * heights. A horizontal drag below the rows opens page 0 or returns to the main screen, depending
 * on its direction.
 */
package com.selvirel.tensems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.byone.relief.R;

import org.junit.Test;

/** The settings list opens each page, goes back, and maps flings and taps to rows. */
public class SettingsListTest extends AppTestBase {
    private static final int[] ROWS = {R.id.llWarnings, R.id.llIntendedUse, R.id.llBodyAreaApplied,
            R.id.llTimerSetting, R.id.llAutoMode, R.id.llManualMode, R.id.llDataRecord, R.id.llBluetooth,
            R.id.llCustomerService};

    /**
     * getNextStartedActivity takes the intent off the queue, so a second call without a new start
     * gives -1.
     */
    private int nextPage() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? -1 : intent.getIntExtra("KEY_SUB_INDEX", -1);
    }

    @Test
    public void eachRowOpensItsPageAndBackReturnsToTheMainScreen() {
        launch();
        tap(main, R.id.btnSetting);
        assertNull(main.findViewById(R.id.csbIntensity));
        for (int page = 0; page < ROWS.length; page++) {
            tap(main, ROWS[page]);
            assertEquals(page, nextPage());
        }
        tap(main, R.id.llLeftButton);
        assertNotNull(main.findViewById(R.id.csbIntensity));
    }

    @Test
    public void flingsAndTapsBesideTheRowsMapToRows() {
        launch();
        tap(main, R.id.btnSetting);
        View all = main.findViewById(R.id.llAll);
        int title = main.findViewById(R.id.llTitleBar).getHeight();
        int row = main.findViewById(R.id.llWarnings).getHeight();

        // x = 5, and y five pixels past seven row heights below the title, so the touch lands on
        // row 7, the Bluetooth page.
        drag(all, 5, title + 7 * row + 5);
        assertEquals(7, nextPage());
        // No second start: a single drag opens one page.
        assertEquals(-1, nextPage());
        drag(all, 5, title + 2 * row + 5);
        assertEquals(2, nextPage());

        // Twenty pixels below the ninth and last row, outside every row.
        float below = title + 9 * row + 20;
        for (int press = 0; press < 2; press++) { // presses that the system cancels
            long down = SystemClock.uptimeMillis();
            all.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, below, 0));
            all.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_CANCEL, 5, below, 0));
        }
        drag(all, 300, below, 100, below);
        assertEquals(0, nextPage());
        drag(all, 5, below, 250, below);
        assertNotNull(main.findViewById(R.id.csbIntensity));
    }

    @Test
    public void switchingAgainWhileTheLeavingScreenEndsItsTweenKeepsBothScreensWorking() {
        launch();
        // Four rounds, with waits of 300 to 330 ms, switch back and forth while the leaving
        // screen's tween may still be running.
        for (int wait = 300; wait <= 330; wait += 10) {
            main.findViewById(R.id.btnSetting).performClick();
            pass(wait);
            main.findViewById(R.id.llLeftButton).performClick();
            pass(wait);
        }
        tap(main, R.id.btnSetting);
        tap(main, R.id.llLeftButton);
        assertNotNull(main.findViewById(R.id.csbIntensity));
    }
}
