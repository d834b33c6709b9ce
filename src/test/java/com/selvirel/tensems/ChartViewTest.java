/*
 * Draws a ChartView into a bitmap through a Canvas that records only red horizontal lines. It then
 * checks where four sessions' segments fall along the x axis and how high the first one sits.
 */
package com.selvirel.tensems;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** ChartView lays the sessions end to end on its time axis, whose cells change scale. */
@RunWith(RobolectricTestRunner.class)
public class ChartViewTest {

    @Test
    public void segmentsScaleByTheCellTheyStartInAndStopAtTheLastLabel() {
        ChartView chart = new ChartView(RuntimeEnvironment.getApplication());
        HashMap<String, Point> sessions = new HashMap<>();
        // The first segment is expected at a height of 3 units, so a Point's y is the session's
        // level.
        sessions.put("KEY0", new Point(60, 3));
        sessions.put("KEY1", new Point(60, 5));
        sessions.put("KEY2", new Point(420, 2));
        sessions.put("KEY3", new Point(100, 4));
        chart.setMapData(sessions);
        chart.measure(View.MeasureSpec.makeMeasureSpec(607, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 607, 300);

        List<float[]> segments = new ArrayList<>();
        chart.draw(new Canvas(Bitmap.createBitmap(607, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                // Other drawing is dropped because super is never called, and red horizontal lines
                // are taken as the session segments.
                if (paint.getColor() == Color.RED && y0 == y1) {
                    segments.add(new float[]{x0, x1, y0});
                }
            }
        });

        // 107 of the 607 pixels are taken off and the rest is split into ten cells of 50. The
        // expected segments run 0 to 300, 300 to 400, 400 to 450 and 450 to 450. Two sessions of
        // 60 therefore span six cells and then two, and the last segment has no room left.
        float space = (607 - 107) / 10f;
        float[][] expected = {{0, 6 * space}, {6 * space, 8 * space}, {8 * space, 9 * space}, {9 * space, 9 * space}};
        assertEquals(4, segments.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i][0], segments.get(i)[0], 0.01f);
            assertEquals(expected[i][1], segments.get(i)[1], 0.01f);
        }
        // (300 - 64) / 11 / 10 is about 2.145 pixels per level, so level 3 sits at about -6.44.
        float intensityUnit = (300 - 64) / 11f / 10;
        assertEquals(-3 * intensityUnit, segments.get(0)[2], 0.01f);
    }
}
