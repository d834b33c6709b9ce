/*
 * Stand-in for the support library's FragmentManager (ProGuard-renamed to android.support.v4.a.o):
 * hands on to the framework's android.app.FragmentManager.
 */
package android.support.v4.a;

import android.app.FragmentManager;

public class o {
    private final FragmentManager manager;

    o(FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction() */
    public u a() {
        return new u(manager.beginTransaction());
    }
}
