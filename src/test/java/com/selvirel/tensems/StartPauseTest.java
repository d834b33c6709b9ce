/*
 * Checks the play button's two states on a connected MainActivity, the frames they send, and how
 * the screen and the settings pages follow them. While paused the dial is disabled and the pages
 * send nothing. After leaving the app and returning, taps must not be doubled, and only one
 * StatusReceiver may stay registered.
 */
package com.selvirel.tensems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.byone.relief.R;

import org.junit.Test;

/** The play button pauses and starts; the status reports switch the screen and the pages. */
public class StartPauseTest extends AppTestBase {

    @Test
    public void playButtonPausesAndStartsAndThePagesOnlyWorkWhileRunning() {
        launchConnected();
        tap(main, R.id.btnPlay);
        assertEquals(frame(1, 0, 6, 7), lastFrame());
        assertEquals(2, MassagerProtocol.getStatus());
        assertFalse(main.findViewById(R.id.csbIntensity).isEnabled());
        assertEquals(R.drawable.main_button_play, backgroundOf(main.findViewById(R.id.btnPlay)));
        assertFalse(main.findViewById(R.id.btnMode).isSelected());

        // Timer and mode taps while paused, across pages 3 and 4, must send no frame.
        SubSettingMainActivity pages = openPage(3);
        int sent = frames().size();
        tap(pages, R.id.btnTimer60);
        tap(pages, R.id.btn_next);
        tap(pages, R.id.btnMode5);
        assertEquals(sent, frames().size());

        tap(main, R.id.btnPlay);
        assertEquals(frame(1, 0, 9, 10), lastFrame());
        assertTrue(main.findViewById(R.id.csbIntensity).isEnabled());
        assertEquals(R.drawable.main_button_pause, backgroundOf(main.findViewById(R.id.btnPlay)));
        tap(pages, R.id.btnMode5);
        // The start frame sits at index sent, so the mode frame follows at sent + 1, with checksum
        // 6 + 0 + 5 = 11.
        assertEquals(frame(6, 0, 5, 11), sentFrame(sent + 1));
    }

    @Test
    public void afterLeavingTheAppAndReturningEachTapSendsOneFrame() {
        launchConnected();
        mainController.pause().stop().restart().resume();
        pass(200);
        int sent = frames().size();
        tap(main, R.id.btnPlay);
        assertEquals(sent + 1, frames().size());
        long statusReceivers = shadowOf(main.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof MainFragment.StatusReceiver).count();
        assertEquals(1, statusReceivers);
    }
}
