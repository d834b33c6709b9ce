package com.selvirel.tensems;

import com.byone.relief.R;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The exit button and a shutdown report send the shutdown frame. The app ends 0.5 s later
 * through System.exit, which would end the test's JVM: the frame is checked before that.
 */
public class ExitTest extends AppTestBase {

    @Test
    public void exitButtonSendsTheShutdownFrame() {
        launchConnected();
        main.findViewById(R.id.llExit).performClick();
        assertEquals(frame(1, 0, 3, 4), lastFrame());
    }

    @Test
    public void shutdownReportSendsTheShutdownFrame() {
        launchConnected();
        massager.reportShutdown();
        pass(100);
        assertEquals(frame(1, 0, 3, 4), lastFrame());
    }
}
