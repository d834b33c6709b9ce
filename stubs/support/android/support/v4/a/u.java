/*
 * Stand-in for the support library's FragmentTransaction (ProGuard-renamed to
 * android.support.v4.a.u): hands on to the framework's android.app.FragmentTransaction. The custom
 * animations are tween anims; j plays them on the fragment's view.
 */
package android.support.v4.a;

import android.app.FragmentTransaction;

public class u {
    private final FragmentTransaction transaction;

    u(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** setTransition(int) */
    public u a(int transit) {
        transaction.setTransition(transit);
        return this;
    }

    /** setCustomAnimations(int, int) */
    public u a(int enter, int exit) {
        transaction.setCustomAnimations(enter, exit);
        return this;
    }

    /** replace(int, Fragment) */
    public u b(int containerViewId, j fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    /** show(Fragment) */
    public u b(j fragment) {
        transaction.show(fragment);
        return this;
    }

    /**
     * commit(), run at once: a fragment whose exit tween ends before a posted commit runs would be
     * reset by its manager and lose the container that the commit gives it. Nothing is put on the
     * back stack, so the id is -1, as commit() gives.
     */
    public int b() {
        transaction.commitNow();
        return -1;
    }
}
