/*
 * Shows toasts from any thread. Every public overload ends in the private show, which posts the
 * toast to the UI thread with the application context; the int overload takes a string resource
 * id.
 */
package org.telegram.messenger.support.util;

import android.widget.Toast;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;

public class ToastUtil {

    public static void show(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void show(int res) {
        show(ApplicationLoader.applicationContext.getString(res));
    }

    public static void showLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(String text, int duration) {
        AndroidUtilities.runOnUIThread(() -> Toast.makeText(ApplicationLoader.applicationContext, text, duration).show());
    }
}
