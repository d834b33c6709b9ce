/*
 * Walks the Bluetooth settings page through a disconnect and a reconnect. The middle button reads
 * Stop while connected or scanning and Scan otherwise, and the connected mark follows
 * MassagerProtocol.isConnected.
 */
package com.selvirel.tensems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;

import com.byone.relief.R;

import org.junit.Test;

/** The Bluetooth page's connected mark, Stop disconnecting and Scan connecting again. */
public class BluetoothPageTest extends AppTestBase {

    @Test
    public void stopDisconnectsAndScanConnectsAgain() {
        launchConnected();
        SubSettingMainActivity pages = openPage(7);
        TextView scanStop = pages.findViewById(R.id.tvMiddleText);
        assertTrue(shown(pages, R.id.rlBluetooth));
        assertEquals("Stop", scanStop.getText().toString());

        tap(pages, R.id.tvMiddleText);
        pass(1000);
        assertEquals("Scan", scanStop.getText().toString());
        assertFalse(shown(pages, R.id.rlBluetooth));
        assertFalse(MassagerProtocol.isConnected());
        // Stop must also leave no Bluetooth LE scan callback registered with the default adapter.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());

        tap(pages, R.id.tvMiddleText);
        // A timeout alert broadcast arrives mid-scan. Stopping afterwards must still switch the
        // button to Scan and leave no scan running.
        main.sendBroadcast(new Intent("com.sampledev.tensems.ACTION_SHOW_TIMEOUT_ALERT"));
        pass(100);
        assertEquals("Stop", scanStop.getText().toString());
        tap(pages, R.id.tvMiddleText);
        pass(500);
        assertEquals("Scan", scanStop.getText().toString());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());

        tap(pages, R.id.tvMiddleText);
        assertEquals("Stop", scanStop.getText().toString());
        // The scan started above finds the massager once it advertises again, and the page then
        // shows the connected mark.
        massager.advertise();
        pass(1000);
        assertTrue(shown(pages, R.id.rlBluetooth));
        assertTrue(MassagerProtocol.isConnected());
    }
}
