/*
 * Stand-in for a start-up call into an outside library that cannot be had here: it does nothing.
 */
package android.support;

import android.app.Activity;

public class IResultReceiver {
    public static void v4(Activity activity) {
    }
}
