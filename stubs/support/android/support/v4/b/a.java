/*
 * Stand-in for the support library's ContextCompat (ProGuard-renamed to android.support.v4.b.a):
 * hands on to the framework's permission check.
 */
package android.support.v4.b;

import android.content.Context;
import android.os.Process;

public class a {
    /** checkSelfPermission(Context, String) */
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
