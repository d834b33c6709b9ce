/*
 * Stand-in for the support library's FragmentActivity (ProGuard-renamed to android.support.v4.a.k),
 * which no registry serves under this name. It hands on to the framework's Activity and
 * FragmentManager. Only the members the app calls are here.
 */
package android.support.v4.a;

import android.app.Activity;

public class k extends Activity {
    private o fragmentManager;

    /** getSupportFragmentManager() */
    public o e() {
        if (fragmentManager == null) {
            fragmentManager = new o(getFragmentManager());
        }
        return fragmentManager;
    }
}
