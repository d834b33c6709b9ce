/*
 * Stand-in for the support library's ViewPager (its listener interface ProGuard-renamed to
 * ViewPager.f): shows the adapter's fragment for the current item inside itself, through the
 * adapter's fragment manager, and tells the listeners when the item changes. No swiping.
 */
package android.support.v4.view;

import android.content.Context;
import android.support.v4.a.t;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    /** OnPageChangeListener */
    public interface f {
        /** onPageSelected */
        void a(int position);

        /** onPageScrolled */
        void a(int position, float positionOffset, int positionOffsetPixels);

        /** onPageScrollStateChanged */
        void b(int state);
    }

    private final List<f> listeners = new ArrayList<f>();
    private t adapter;
    private int currentItem;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(t adapter) {
        this.adapter = adapter;
        currentItem = 0;
        showCurrentItem();
    }

    public void setCurrentItem(int item) {
        if (item == currentItem) {
            return;
        }
        currentItem = item;
        showCurrentItem();
        for (f listener : listeners) {
            listener.a(item);
            listener.a(item, 0f, 0);
        }
    }

    /** addOnPageChangeListener */
    public void a(f listener) {
        listeners.add(listener);
    }

    private void showCurrentItem() {
        adapter.fragmentManager().a().b(getId(), adapter.a(currentItem)).b();
    }
}
