/*
 * The host's part in starting the app under Robolectric, which stands in for an Android device:
 * Bluetooth switched on, the location permission granted, and UartServices bound for
 * MainActivity's bindService, and frames drawn at the display's rate as the clock moves (MainFragment
 * asks for a new layout on every layout, which Robolectric's unpaced frames would repeat without
 * end). Then MainActivity, the launcher activity, is started.
 */
package com.selvirel.tensems.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.selvirel.tensems.MainActivity;
import com.selvirel.tensems.UartServices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

public final class AppHost {
    private AppHost() {
    }

    public static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        paceFrames();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent bind = new Intent(app, UartServices.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UartServices.class),
                Robolectric.setupService(UartServices.class).onBind(bind));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        pass(Duration.ofMillis(100));
        return controller;
    }

    /** Frames at the display's rate: drawn only as the clock moves, one per 16 ms. */
    public static void paceFrames() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** Lets the time pass on the main thread in 10 ms steps, so work that is posted runs in turn. */
    public static void pass(Duration time) {
        for (long passed = 0; passed < time.toMillis(); passed += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
