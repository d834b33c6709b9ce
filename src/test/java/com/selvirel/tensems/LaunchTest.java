/*
 * Drives MainActivity through its first seconds and checks when the Bluetooth LE scan starts by
 * counting the scan callbacks on the default adapter's shadow. The manual overlay must go first,
 * either after five seconds or on a tap, and only then does a scan begin. After that the
 * not-connected banner shows and leads to the Bluetooth settings page. A further run covers
 * start-up with Bluetooth off and with the location permission denied, where no scan may start.
 */
package com.selvirel.tensems;

import com.byone.relief.R;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.selvirel.tensems.host.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The main screen with the manual overlay, then the scan and the not-connected banner. */
public class LaunchTest extends AppTestBase {

    @Test
    public void overlayGoesAfterFiveSecondsAndTheScanStarts() throws InterruptedException {
        launch();
        assertTrue(main.findViewById(R.id.csbIntensity).isShown());
        assertTrue(shown(main, R.id.rlPleaseReadManual));
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());

        // Waits past the overlay's five seconds in real time, then lets posted main-thread work
        // run so the overlay hides and the scan starts.
        Thread.sleep(5200);
        pass(100);
        assertFalse(shown(main, R.id.rlPleaseReadManual));
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
        assertTrue(shown(main, R.id.rlBluetoothNotConected));
    }

    @Test
    public void overlayTapStartsTheScanAndTheBannerOpensTheBluetoothPage() {
        launch();
        tap(main, R.id.rlPleaseReadManual);
        assertFalse(shown(main, R.id.rlPleaseReadManual));
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());

        tap(main, R.id.rlBluetoothNotConected);
        SubSettingMainActivity pages = follow(main, SubSettingMainActivity.class);
        assertEquals("Bluetooth", title(pages));
    }

    @Test
    public void bluetoothOffAsksToEnableItAndMissingPermissionIsRequested() {
        AppHost.paceFrames();
        // Built directly rather than through AppHost.launch, so only frame pacing is set up and
        // the app takes its Bluetooth-off path, asking to enable it; the request is then declined.
        ActivityController<MainActivity> declined = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity off = declined.get();
        pass(100);
        Intent enable = shadowOf(off).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(off).receiveResult(enable, Activity.RESULT_CANCELED, null);
        // As Android does for a connection that was never bound.
        shadowOf(off.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
        declined.pause().stop().destroy();

        launch();
        // Denied after launch, so the tap on the overlay must ask for the permission instead of
        // scanning.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        tap(main, R.id.rlPleaseReadManual);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }
}
