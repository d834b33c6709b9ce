/*
 * Checks the mode button. In an auto mode it opens the Auto Mode page, where tapping a mode sends
 * it, moves the selection and changes the main screen's mode icon. After a report that sets the
 * ninth mode icon, the button opens the Manual Mode page instead.
 */
package com.selvirel.tensems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.byone.relief.R;

import org.junit.Test;

/** The mode button opens the auto modes, a mode button sends the mode, reports select it. */
public class AutoModeTest extends AppTestBase {

    @Test
    public void modeButtonSendsTheModeAndTheReportMovesTheSelection() {
        launchConnected();
        tap(main, R.id.btnMode);
        SubSettingMainActivity pages = follow(main, SubSettingMainActivity.class);
        assertEquals("Auto Mode", title(pages));
        assertTrue(pages.findViewById(R.id.btnMode1).isSelected());

        tap(pages, R.id.btnMode3);
        // anyMatch is used because other frames, such as the intensity reset, follow the mode
        // frame.
        assertTrue(frames().stream().anyMatch(f -> java.util.Arrays.toString(f).equals(frame(6, 0, 3, 9))));
        assertTrue(pages.findViewById(R.id.btnMode3).isSelected());
        assertFalse(pages.findViewById(R.id.btnMode1).isSelected());
        assertEquals(R.drawable.main_mode_icon_03, backgroundOf(main.findViewById(R.id.btnMode)));
        // a new mode while running starts again from intensity 0
        assertEquals(frame(3, 0, 0, 3), lastFrame());
    }

    @Test
    public void inManualModeTheModeButtonOpensTheManualPage() {
        launchConnected();
        // This report switches the main screen to the ninth mode icon, and the test expects that
        // mode to count as manual.
        massager.report(new byte[]{6, 0, 9, 15});
        pass(200);
        assertEquals(R.drawable.main_mode_icon_09, backgroundOf(main.findViewById(R.id.btnMode)));
        tap(main, R.id.btnMode);
        SubSettingMainActivity pages = follow(main, SubSettingMainActivity.class);
        assertEquals("Manual Mode", title(pages));
    }
}
