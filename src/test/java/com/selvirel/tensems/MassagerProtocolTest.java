/*
 * Checks MassagerProtocol's frame builders and its validator directly, without an activity. Every
 * frame has four bytes: opcode, high byte, low byte, and the low eight bits of their sum as
 * checksum. Value frames clamp their argument, power frames share opcode 1, and time frames pack a
 * button index above the minutes.
 */
package com.selvirel.tensems;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The frames the app builds and the ones it accepts. */
@RunWith(RobolectricTestRunner.class)
public class MassagerProtocolTest {

    /**
     * Narrows each int to a byte, so 0xB3 and 0xFD become negative bytes that still match the
     * builders' output.
     */
    private static byte[] bytes(int... values) {
        byte[] frame = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            frame[i] = (byte) values[i];
        }
        return frame;
    }

    @Test
    public void valueFramesClampAndOffsetTheirParameter() {
        // Intensity is clamped with no offset: 140 gives 100 with checksum 3 + 0 + 100 = 103, and
        // -5 gives 0.
        assertArrayEquals(bytes(3, 0, 100, 103), MassagerProtocol.buildIntensityCommand(140));
        assertArrayEquals(bytes(3, 0, 0, 3), MassagerProtocol.buildIntensityCommand(-5));
        // Mode, pulse width, frequency and continuous values go out one above their clamped
        // argument: mode 0 sends 1, and mode 12 is capped so that it sends 9.
        assertArrayEquals(bytes(6, 0, 1, 7), MassagerProtocol.buildModeCommand(0));
        assertArrayEquals(bytes(6, 0, 9, 15), MassagerProtocol.buildModeCommand(12));
        assertArrayEquals(bytes(8, 0, 11, 19), MassagerProtocol.buildPulseWidthCommand(30));
        assertArrayEquals(bytes(8, 0, 1, 9), MassagerProtocol.buildPulseWidthCommand(-1));
        assertArrayEquals(bytes(9, 0, 101, 110), MassagerProtocol.buildFrequencyCommand(200));
        assertArrayEquals(bytes(10, 0, 61, 71), MassagerProtocol.buildContinuousCommand(99));
        // Interval has no offset: 61 is capped at 60 and -3 at 0.
        assertArrayEquals(bytes(14, 0, 60, 74), MassagerProtocol.buildIntervalCommand(61));
        assertArrayEquals(bytes(14, 0, 0, 14), MassagerProtocol.buildIntervalCommand(-3));
    }

    @Test
    public void powerFramesDifferOnlyInTheirParameter() {
        assertArrayEquals(bytes(1, 0, 3, 4), MassagerProtocol.buildShutdownCommand());
        assertArrayEquals(bytes(1, 0, 6, 7), MassagerProtocol.buildPauseCommand());
        assertArrayEquals(bytes(1, 0, 9, 10), MassagerProtocol.buildStartCommand());
    }

    @Test
    public void timeFramesCarryTheButtonIndexInTheTopFourBits() {
        assertArrayEquals(bytes(5, 0x10, 10, 0x1F), MassagerProtocol.buildTimeCommand(10));
        assertArrayEquals(bytes(5, 0x70, 90, 0xCF), MassagerProtocol.buildTimeCommand(90));
        assertArrayEquals(bytes(5, 0x80, 120, 0xFD), MassagerProtocol.buildTimeCommand(120));
        // 540 is 0x21C: its 0x2 fills the high byte's low four bits beside index 9, and 5 + 0x92 +
        // 0x1C = 0xB3.
        assertArrayEquals(bytes(5, 0x92, 0x1C, 0xB3), MassagerProtocol.buildTimeCommand(540));
        assertArrayEquals(bytes(5, 0x10, 15, 0x24), MassagerProtocol.buildTimeCommand(15));
    }

    @Test
    public void onlyFourByteFramesWithTheirChecksumAreValid() {
        assertTrue(MassagerProtocol.isValidPacket(MassagerProtocol.buildTimeCommand(540)));
        assertTrue(MassagerProtocol.isValidPacket(MassagerProtocol.buildTimeCommand(120)));
        // Checksum one too high, then one byte short, then one byte long.
        assertFalse(MassagerProtocol.isValidPacket(bytes(3, 0, 100, 104)));
        assertFalse(MassagerProtocol.isValidPacket(bytes(3, 0, 100)));
        assertFalse(MassagerProtocol.isValidPacket(bytes(3, 0, 100, 103, 0)));
    }
}
