/*
 * Stand-in for a start-up call into an outside library that cannot be had here: it does nothing.
 */
package com.androidx;

import android.app.Activity;

public class __ {
    public static void DoSmth(Activity activity) {
    }
}
