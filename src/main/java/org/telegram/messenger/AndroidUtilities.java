package org.telegram.messenger;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class AndroidUtilities {

    public static float density = 1;
    public static int statusBarHeight = 0;
    private static final HashMap<String, Typeface> typefaceCache = new HashMap<>();

    static {
        if (ApplicationLoader.applicationContext != null) {
            density = ApplicationLoader.applicationContext.getResources().getDisplayMetrics().density;
            statusBarHeight = getStatusBarHeight(ApplicationLoader.applicationContext);
        }
    }

    public static int dp(float value) {
        if (value == 0) {
            return 0;
        }
        return (int) Math.ceil(density * value);
    }

    /** dp rounded down. */
    public static int dp2(float value) {
        return (int) Math.floor(density * value);
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        if (delay == 0) {
            ApplicationLoader.applicationHandler.post(runnable);
        } else {
            ApplicationLoader.applicationHandler.postDelayed(runnable, delay);
        }
    }

    /** Huawei push needs the HMS services of a Huawei device. */
    public static boolean canHuaWeiPush() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static Typeface getTypeface(String assetPath) {
        synchronized (typefaceCache) {
            Typeface t = typefaceCache.get(assetPath);
            if (t == null) {
                try {
                    t = Typeface.createFromAsset(ApplicationLoader.applicationContext.getAssets(), assetPath);
                } catch (Exception e) {
                    FileLog.e(e);
                    t = Typeface.DEFAULT_BOLD;
                }
                typefaceCache.put(assetPath, t);
            }
            return t;
        }
    }

    public static void setLightStatusBar(Window window, boolean enable) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (enable) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void shakeView(View view, float x, int num) {
        if (num == 6) {
            view.setTranslationX(0);
            return;
        }
        view.animate().translationX(dp(x)).setDuration(50).withEndAction(() -> shakeView(view, num == 5 ? 0 : -x, num + 1)).start();
    }

    /** Copies the whole of in to out; closes neither. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /** Reads the whole of in as UTF-8 text; closes neither. */
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(in, out);
        return out.toString("UTF-8");
    }

    public static String getFromAssets(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return readStream(in);
        } catch (Exception e) {
            FileLog.e(e);
            return "";
        }
    }

    public static Point getRealScreenSize() {
        DisplayMetrics metrics = ApplicationLoader.applicationContext.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getDisplayWidth(Context context, Configuration configuration) {
        return (int) (configuration.screenWidthDp * context.getResources().getDisplayMetrics().density);
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideIME(Context context) {
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            if (focus != null) {
                hideKeyboard(focus);
            }
        }
    }
}
