/*
 * Opens SubSettingMainActivity at a page index and checks its navigation and content. Indexes 0 to
 * 8 hold nine pages, and previous and next step between them. The left button finishes the
 * activity, and home finishes it back to the main screen. Pages 0 and 1 load bundled HTML assets
 * into WebViews, page 2 lists body-area images in a grid and page 8 shows customer-service text in
 * a pager.
 */
package com.selvirel.tensems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.byone.relief.R;

import org.junit.Test;

import java.io.InputStream;

/** Jobs 9 to 11 and 13: the settings pages, the bundled documents, the body areas, customer service. */
public class PagesTest extends AppTestBase {

    @Test
    public void previousAndNextMoveBetweenThePagesWithinTheNine() {
        launch();
        SubSettingMainActivity pages = openPage(0);
        assertEquals("Warnings", title(pages));
        // Previous on page 0 and next on page 8 leave the title unchanged, so neither wraps
        // around.
        tap(pages, R.id.btn_previous);
        assertEquals("Warnings", title(pages));
        tap(pages, R.id.btn_next);
        assertEquals("Intended Use", title(pages));
        assertNotNull(pages.findViewById(R.id.webviewIntendedUse));
        tap(pages, R.id.btn_previous);
        assertEquals("Warnings", title(pages));
        assertNotNull(pages.findViewById(R.id.webviewWarnings));

        SubSettingMainActivity last = openPage(8);
        assertEquals("Customer Service", title(last));
        tap(last, R.id.btn_next);
        assertEquals("Customer Service", title(last));
        tap(last, R.id.llLeftButton);
        assertTrue(last.isFinishing());
    }

    @Test
    public void homeClosesThePagesAndShowsTheMainScreen() {
        launch();
        // Switches the main screen to the settings list first, so finding the dial afterwards
        // shows that home also brought the main screen back.
        tap(main, R.id.btnSetting);
        SubSettingMainActivity pages = openPage(2);
        tap(pages, R.id.btn_home);
        assertTrue(pages.isFinishing());
        assertNotNull(main.findViewById(R.id.csbIntensity));
    }

    @Test
    public void warningsAndIntendedUseShowTheBundledPages() throws Exception {
        launch();
        SubSettingMainActivity pages = openPage(0);
        WebView warnings = pages.findViewById(R.id.webviewWarnings);
        assertEquals("file:///android_asset/warnings.html", shadowOf(warnings).getLastLoadedUrl());
        tap(pages, R.id.btn_next);
        WebView intendedUse = pages.findViewById(R.id.webviewIntendedUse);
        assertEquals("file:///android_asset/intended_use.html", shadowOf(intendedUse).getLastLoadedUrl());
        for (String asset : new String[]{"warnings.html", "intended_use.html"}) {
            // read() returns -1 on an empty file, so a first byte above 0 shows that each asset
            // has content.
            try (InputStream in = pages.getAssets().open(asset)) {
                assertTrue(in.read() > 0);
            }
        }
    }

    @Test
    public void bodyAreaPageShowsTwelveImages() {
        launch();
        SubSettingMainActivity pages = openPage(2);
        assertEquals("Body Area Applied", title(pages));
        GridView grid = pages.findViewById(R.id.gridView);
        assertEquals(12, grid.getAdapter().getCount());
        // Builds the twelfth cell through the adapter and checks that its image came from
        // body_area_applied_12.
        ImageView last = grid.getAdapter().getView(11, null, grid).findViewById(R.id.itemImage);
        assertEquals(R.drawable.body_area_applied_12, shadowOf(last.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void customerServicePageShowsItsText() {
        launch();
        SubSettingMainActivity pages = openPage(8);
        // The customer-service text is the pager's first child, a TextView.
        TextView page = (TextView) ((android.view.ViewGroup) pages.findViewById(R.id.viewpager)).getChildAt(0);
        assertTrue(page.getText().toString().startsWith("Customer Service"));
        assertFalse(page.getText().toString().isEmpty());
    }
}
