/*
 * Stand-in for the support library's FragmentPagerAdapter (ProGuard-renamed to
 * android.support.v4.a.t): a(int) gives the page fragment, b() the page count; ViewPager shows
 * the pages through the fragment manager given here.
 */
package android.support.v4.a;

public abstract class t {
    private final o fragmentManager;

    public t(o fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** The manager the pages are shown through. */
    public o fragmentManager() {
        return fragmentManager;
    }

    /** getItem(int) */
    public abstract j a(int position);

    /** getCount() */
    public abstract int b();
}
