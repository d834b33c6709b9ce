/*
 * The app's start under Robolectric (the host): launches MainActivity with the host's part done,
 * prints what the main screen shows and saves a picture of it, lets the "read the manual" overlay
 * go after its 5 s, lets the massager stand-in come into range, and prints and saves the connected
 * screen. Run by the README's start command; not part of the test suite.
 */
package com.selvirel.tensems.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvirel.tensems.CircularSeekBar;
import com.selvirel.tensems.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppHost.launch().get();
        show(activity, "launched", "target/start-launched.png");

        Thread.sleep(5500);
        AppHost.pass(Duration.ofMillis(100));
        MassagerStandIn massager = new MassagerStandIn(true);
        massager.advertise();
        AppHost.pass(Duration.ofSeconds(1));
        show(activity, "connected, " + massager.frames().size() + " frames sent", "target/start-connected.png");
    }

    private static void show(Activity activity, String title, String png) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder screen = new StringBuilder("== main screen, " + title + " ==\n");
        describe(root, screen);
        System.out.print(screen);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(png))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png);
    }

    /** The shown views that carry something to read: texts, the dial and backgrounds by name. */
    private static void describe(View view, StringBuilder screen) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        int background = view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append("  ").append(id == null ? "text" : id).append(": ").append(((TextView) view).getText());
            screen.append(view.isEnabled() ? "" : " (disabled)").append('\n');
        } else if (view instanceof CircularSeekBar) {
            CircularSeekBar dial = (CircularSeekBar) view;
            screen.append("  ").append(id).append(": intensity ").append(dial.getProgress())
                    .append(dial.isEnabled() ? "" : " (disabled)").append('\n');
        } else if (id != null && id.startsWith("rl") && view instanceof ViewGroup) {
            screen.append("  ").append(id).append(" shown\n");
        }
        if (background > 0 && id != null) {
            screen.append("  ").append(id).append(" image: ").append(view.getResources().getResourceEntryName(background))
                    .append(view.isSelected() ? " (selected)" : "").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
