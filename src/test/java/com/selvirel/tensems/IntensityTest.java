/*
 * Drives the intensity dial by touch and checks the frame each drag sends. Drags past 50 stop at
 * 50 and show the alert until it is confirmed, a report resets the intensity to 0, and once paused
 * a drag sends nothing and leaves the dial at 0.
 */
package com.selvirel.tensems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.byone.relief.R;

import org.junit.Test;

/** The intensity dial sends the intensity, stops at 50 until the alert is confirmed. */
public class IntensityTest extends AppTestBase {

    /** A touch on the dial's track where the given intensity lies (start 135°, 270° clockwise). */
    private static void dragTo(CircularSeekBar dial, int intensity) {
        // Example: 30 gives 135 + 270 * 0.3 = 216 degrees. CircularSeekBar reads only the angle,
        // so any radius inside the view works.
        double angle = Math.toRadians(135 + 270 * intensity / 100.0);
        float radius = dial.getWidth() * 0.4f;
        drag(dial, dial.getWidth() / 2f + radius * (float) Math.cos(angle),
                dial.getHeight() / 2f + radius * (float) Math.sin(angle));
    }

    @Test
    public void dialSendsTheIntensityAndStopsAtFiftyUntilConfirmed() {
        launchConnected();
        CircularSeekBar dial = main.findViewById(R.id.csbIntensity);
        dragTo(dial, 30);
        // The third byte carries the intensity the dial shows.
        assertEquals(frame(3, 0, 30, 33), lastFrame());
        assertEquals(30, dial.getProgress());

        dragTo(dial, 70);
        assertEquals(frame(3, 0, 50, 53), lastFrame());
        assertEquals(50, dial.getProgress());
        assertTrue(shown(main, R.id.rlIntensityAlert));

        tap(main, R.id.rlIntensityAlertConfirm);
        assertFalse(shown(main, R.id.rlIntensityAlert));
        dragTo(dial, 70);
        assertEquals(frame(3, 0, 70, 73), lastFrame());
        assertEquals(70, dial.getProgress());

        // The test expects this report to make the app send intensity 0 and reset the dial.
        massager.report(new byte[]{15, 0, 0, 15});
        pass(200);
        assertEquals(frame(3, 0, 0, 3), lastFrame());
        assertEquals(0, dial.getProgress());

        tap(main, R.id.btnPlay);
        int sent = frames().size();
        dragTo(dial, 30);
        assertEquals(sent, frames().size());
        assertEquals(0, dial.getProgress());
    }

    @Test
    public void draggingBackUnderFiftyHidesTheAlert() {
        launchConnected();
        CircularSeekBar dial = main.findViewById(R.id.csbIntensity);
        dragTo(dial, 80);
        assertTrue(shown(main, R.id.rlIntensityAlert));
        // A drag under 50 calls onHideAlert, and the test expects the alert to hide and the frame
        // to carry 20.
        dragTo(dial, 20);
        assertFalse(shown(main, R.id.rlIntensityAlert));
        assertEquals(frame(3, 0, 20, 23), lastFrame());
    }
}
