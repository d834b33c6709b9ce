/*
 * Stand-in for the support library's ActivityCompat (ProGuard-renamed to android.support.v4.a.a):
 * hands on to the framework's Activity permission calls.
 */
package android.support.v4.a;

import android.app.Activity;

public class a {
    /** shouldShowRequestPermissionRationale(Activity, String) */
    public static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /** requestPermissions(Activity, String[], int) */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
