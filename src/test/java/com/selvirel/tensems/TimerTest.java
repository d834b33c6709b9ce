/*
 * Follows the timer from the main screen's timer row to the Timer Setting page and back through
 * the massager's reports. A time report of 0 is a timeout: the app sends intensity 0 and shows an
 * alert whose confirm resends the chosen time.
 */
package com.selvirel.tensems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.byone.relief.R;

import org.junit.Test;

/** The timer page sends the time; time reports update the screen; the timeout alert resends. */
public class TimerTest extends AppTestBase {

    @Test
    public void timerButtonSendsTheTimeAndTimeoutResendsIt() {
        launchConnected();
        tap(main, R.id.rlTimer);
        SubSettingMainActivity pages = follow(main, SubSettingMainActivity.class);
        assertEquals("Timer Setting", title(pages));

        tap(pages, R.id.btnTimer60);
        // 60 minutes goes out with index 6 in the high byte's top four bits: 5 + 0x60 + 60 = 161.
        assertEquals(frame(5, 0x60, 60, 161), lastFrame());
        assertEquals("60 min", ((TextView) main.findViewById(R.id.tvTimer)).getText().toString());
        assertEquals("60 min", ((TextView) pages.findViewById(R.id.tvTime)).getText().toString());
        assertTrue(pages.findViewById(R.id.btnTimer60).isSelected());
        assertFalse(pages.findViewById(R.id.btnTimer30).isSelected());

        massager.reportTime(0);
        pass(300);
        assertEquals(frame(3, 0, 0, 3), lastFrame());
        assertTrue(shown(main, R.id.rlTimeoutAlert));

        tap(main, R.id.rlTimeoutAlertConfirm);
        assertFalse(shown(main, R.id.rlTimeoutAlert));
        assertEquals(frame(5, 0x60, 60, 161), lastFrame());
    }
}
