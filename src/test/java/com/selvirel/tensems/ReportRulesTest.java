/*
 * Feeds reports from the massager into a connected MainActivity and checks the screen and the
 * frames the app answers with. The cases are the time display, the cap on intensities above 50
 * until the alert is confirmed, and a repeated mode report.
 */
package com.selvirel.tensems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.byone.relief.R;

import org.junit.Test;

/** MainActivity's handling of the massager's reports. */
public class ReportRulesTest extends AppTestBase {

    @Test
    public void timeReportIsTwelveBitsAndInvalidFramesAreIgnored() {
        launchConnected();
        // High byte 0x92 keeps only its low four bits: 0x2 and 0x1C make 0x21C, which is 540
        // minutes.
        massager.report(new byte[]{5, (byte) 0x92, 0x1C, (byte) (5 + 0x92 + 0x1C)});
        pass(200);
        assertEquals("540 min", ((TextView) main.findViewById(R.id.tvTimer)).getText().toString());

        // Checksum 24 instead of 25, then a three-byte frame; neither may change the timer.
        massager.report(new byte[]{5, 0, 20, 24});
        massager.report(new byte[]{5, 0, 20});
        pass(200);
        assertEquals("540 min", ((TextView) main.findViewById(R.id.tvTimer)).getText().toString());
    }

    @Test
    public void reportedIntensityAboveFiftyIsCappedUntilTheAlertIsConfirmed() {
        launchConnected();
        CircularSeekBar dial = main.findViewById(R.id.csbIntensity);
        massager.report(new byte[]{3, 0, 70, 73});
        pass(300);
        // The app answers 70 by sending intensity 50 and showing the alert.
        assertEquals(frame(3, 0, 50, 53), lastFrame());
        assertTrue(shown(main, R.id.rlIntensityAlert));
        assertEquals(50, dial.getProgress());

        // A report under the cap hides the alert and is shown unchanged.
        massager.report(new byte[]{3, 0, 30, 33});
        pass(200);
        assertFalse(shown(main, R.id.rlIntensityAlert));
        assertEquals(30, dial.getProgress());

        tap(main, R.id.rlIntensityAlertConfirm);
        massager.report(new byte[]{3, 0, 70, 73});
        pass(300);
        assertEquals(70, dial.getProgress());
    }

    @Test
    public void theSameModeAgainKeepsTheIntensity() {
        launchConnected();
        massager.report(new byte[]{3, 0, 30, 33});
        pass(200);
        int sent = frames().size();
        massager.report(new byte[]{6, 0, 1, 7});
        pass(200);
        assertEquals(sent, frames().size());
        assertEquals(30, ((CircularSeekBar) main.findViewById(R.id.csbIntensity)).getProgress());
    }
}
