/*
 * Stand-in for a start-up check of an outside library that cannot be had here: it lets every activity start.
 */
package androidx;

import android.app.Activity;

public class _u30e {
    public static boolean _̍(Activity activity) {
        return true;
    }
}
