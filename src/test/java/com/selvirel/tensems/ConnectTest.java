/*
 * Covers connecting: the four frames sent on connect and the screen state the first reports bring.
 * It also covers a MassagerStandIn built with false, which gets the unsupported toast and no
 * frames, and a dropped link, which brings the not-connected banner back.
 */
package com.selvirel.tensems;

import com.byone.relief.R;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.selvirel.tensems.host.MassagerStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Scan, connect, initial settings, reports driving the screen; unsupported device; drop. */
public class ConnectTest extends AppTestBase {

    @Test
    public void connectsSendsTheInitialSettingsAndTheReportsDriveTheScreen() {
        launchConnected();
        // Exactly four frames, in this order, before any user action.
        assertEquals(4, frames().size());
        assertEquals(frame(5, 48, 30, 83), sentFrame(0));
        assertEquals(frame(6, 0, 1, 7), sentFrame(1));
        assertEquals(frame(3, 0, 0, 3), sentFrame(2));
        assertEquals(frame(1, 0, 9, 10), sentFrame(3));

        assertTrue(shown(main, R.id.rlBluetoothConnected));
        assertFalse(shown(main, R.id.rlBluetoothNotConected));
        // The state after connecting shows as a 30 min timer, an enabled dial, the pause icon on
        // the play button and a selected mode button.
        assertEquals("30 min", ((TextView) main.findViewById(R.id.tvTimer)).getText().toString());
        assertTrue(main.findViewById(R.id.csbIntensity).isEnabled());
        assertEquals(R.drawable.main_button_pause, backgroundOf(main.findViewById(R.id.btnPlay)));
        assertTrue(main.findViewById(R.id.btnMode).isSelected());

        // Tapping the connected banner dismisses it.
        tap(main, R.id.rlBluetoothConnected);
        assertFalse(shown(main, R.id.rlBluetoothConnected));
    }

    @Test
    public void deviceWithoutTheUartServiceGivesTheUnsupportedToast() {
        launchConnectedTo(new MassagerStandIn(false));
        assertEquals(main.getString(R.string.ble_unsupported), ShadowToast.getTextOfLatestToast());
        assertTrue(frames().isEmpty());
    }

    @Test
    public void dropShowsTheNotConnectedBannerAgain() {
        launchConnected();
        massager.drop();
        pass(200);
        assertTrue(shown(main, R.id.rlBluetoothNotConected));
        assertFalse(MassagerProtocol.isConnected());
    }
}
