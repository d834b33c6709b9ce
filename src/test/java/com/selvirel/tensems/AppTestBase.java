/*
 * Base for the app's Robolectric tests. A @Before step clears the static state that survives
 * between tests, the launch helpers start MainActivity through AppHost and connect it to a
 * MassagerStandIn, and the other helpers act as a user would and read back what the massager
 * received. Time moves only through pass, which each action helper calls after acting so that
 * posted work runs. Frames are compared as Arrays.toString text, so a failed assertion shows the
 * bytes.
 */
package com.selvirel.tensems;

import com.byone.relief.R;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selvirel.tensems.host.AppHost;
import com.selvirel.tensems.host.MassagerStandIn;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The launched app, the massager stand-in, and what a user does to them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> mainController;
    protected MainActivity main;
    protected MassagerStandIn massager;

    /** Robolectric keeps static fields from test to test: start each from a fresh app. */
    @Before
    public void freshApp() {
        // These fields are set by name through reflection, so renaming uartService or instance
        // breaks this reset without a compile error.
        ReflectionHelpers.setStaticField(MainActivity.class, "uartService", null);
        ReflectionHelpers.setStaticField(TimeRecorder.class, "instance", null);
        MassagerProtocol.setConnected(false);
        MassagerProtocol.setHighIntensityAllowed(false);
        MassagerProtocol.setTimedOut(false);
        MassagerProtocol.setPendingTime(MassagerProtocol.defaultTime);
        MainFragment.currentMode = 1;
    }

    protected void launch() {
        mainController = AppHost.launch();
        main = mainController.get();
    }

    /** Launched, the manual overlay tapped away, and connected to the massager, which is running. */
    protected void launchConnected() {
        launchConnectedTo(new MassagerStandIn(true));
    }

    protected void launchConnectedTo(MassagerStandIn device) {
        launch();
        // The manual overlay is tapped away before the massager starts advertising. The second
        // that follows lets scanning, connecting and the first frames finish.
        tap(main, R.id.rlPleaseReadManual);
        massager = device;
        massager.advertise();
        pass(1000);
    }

    protected static void pass(long millis) {
        AppHost.pass(Duration.ofMillis(millis));
    }

    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        pass(200);
    }

    /** The activity that the app last started, as Android would start it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity takes the intent off the shadow's queue, so each call follows the
        // next start in order.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        pass(200);
        return activity;
    }

    protected SubSettingMainActivity openPage(int page) {
        // The page index picks the settings page; these tests use 6 for the data record and 7 for
        // Bluetooth.
        Intent intent = new Intent(main, SubSettingMainActivity.class).putExtra("KEY_SUB_INDEX", page);
        SubSettingMainActivity pages = Robolectric.buildActivity(SubSettingMainActivity.class, intent).setup().get();
        pass(200);
        return pages;
    }

    /** The settings pages' title: the page's name. */
    protected static String title(SubSettingMainActivity pages) {
        return ((TextView) pages.findViewById(R.id.tvRightText)).getText().toString();
    }

    /** A finger down at the first point, moved through the others, lifted at the last. */
    protected static void drag(View view, float... xy) {
        long down = SystemClock.uptimeMillis();
        // Arguments are x, y pairs, and event times advance 10 ms per array index. So drag(v, x0,
        // y0, x1, y1) sends a down at t, a move at t + 20 and an up at t + 30. A single pair gives
        // a down and an up at one point, which is a tap. An odd count of numbers fails with an
        // index error.
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10L, action, xy[i], xy[i + 1], 0));
        }
        int last = xy.length - 2;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + last * 10L + 10, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
        pass(300);
    }

    protected List<byte[]> frames() {
        return massager.frames();
    }

    protected String sentFrame(int index) {
        return Arrays.toString(frames().get(index));
    }

    protected String lastFrame() {
        return sentFrame(frames().size() - 1);
    }

    protected static String frame(int... bytes) {
        byte[] frame = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The int-to-byte cast keeps the low eight bits, so 200 becomes -56, the same as it
            // prints from a byte array.
            frame[i] = (byte) bytes[i];
        }
        return Arrays.toString(frame);
    }

    protected boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static int backgroundOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
