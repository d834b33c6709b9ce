/*
 * Drags each manual-mode bar on settings page 5 to half its height and checks the label, the
 * stored progress and the frames sent. The mode frame selecting mode 9 must come before the bar's
 * own frame. A pulse-width report from the massager then moves that bar and its thumb.
 */
package com.selvirel.tensems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.byone.relief.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Each manual-mode bar sends mode 9 then its own frame; labels follow; reports move bars. */
public class ManualModeTest extends AppTestBase {

    /** Bar, label, opcode, and the label and progress for a touch at half the bar's height. */
    private static final Object[][] BARS = {
            {R.id.vsbPluseWidth, R.id.tvPluseWidthIndicated, 8, "300 μs", 5},
            {R.id.vsbFrequency, R.id.tvFrequencyIndicated, 9, "255 Hz", 50},
            {R.id.vsbContinuous, R.id.tvContinuousIndicated, 10, "31 s", 30},
            {R.id.vsbInterval, R.id.tvIntervalIndicated, 14, "15.0 s", 30},
    };

    @Test
    public void eachBarSendsManualModeThenItsFrame() {
        launchConnected();
        SubSettingMainActivity pages = openPage(5);
        for (Object[] bar : BARS) {
            VerticalSeekBar seekBar = pages.findViewById((Integer) bar[0]);
            int progress = (Integer) bar[4];
            int sent = frames().size();
            drag(seekBar, seekBar.getWidth() / 2f, seekBar.getHeight() / 2f);
            assertEquals(bar[3], ((TextView) pages.findViewById((Integer) bar[1])).getText().toString());

            List<String> sentNow = framesAfter(sent);
            int opcode = (Integer) bar[2];
            // Every bar but the interval bar (opcode 14) sends its progress plus one, so the
            // interval bar at 30 sends 30 while the frequency bar at 50 sends 51.
            int value = opcode == 14 ? progress : progress + 1;
            int mode = sentNow.indexOf(frame(6, 0, 9, 15));
            assertTrue(mode >= 0);
            assertTrue(sentNow.indexOf(frame(opcode, 0, value, opcode + value)) > mode);
            assertEquals(progress, seekBar.getProgress());
        }
        assertEquals(9, MassagerProtocol.getMode());

        // The report carries 4, which the bar shows as progress 3, the inverse of the plus one
        // used when sending.
        massager.report(new byte[]{8, 0, 4, 12});
        pass(300);
        VerticalSeekBar pulseWidth = pages.findViewById(R.id.vsbPluseWidth);
        assertEquals(3, pulseWidth.getProgress());
        // The thumb's centre stands where the drawn progress ends, along the bar's length.
        int track = pulseWidth.getHeight() - pulseWidth.getPaddingLeft() - pulseWidth.getPaddingRight();
        int thumbCentre = pulseWidth.getThumb().getBounds().centerX() - pulseWidth.getThumbOffset();
        assertEquals(track * 3 / 10, thumbCentre, 1);
    }

    /**
     * Byte arrays compare by identity, so the frames after index sent are turned into their
     * Arrays.toString text for indexOf to match by content.
     */
    private List<String> framesAfter(int sent) {
        return frames().subList(sent, frames().size()).stream().map(Arrays::toString).collect(java.util.stream.Collectors.toList());
    }
}
