/*
 * Writes error-level log lines under one fixed tag.
 */
package org.telegram.messenger.support.util;

import android.util.Log;

/** Debug log lines. */
public class L {

    private static final String TAG = "Hilamg";

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
