package com.elnoria.highperformancefriendscircle.utils;

import android.content.res.Resources;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import org.telegram.messenger.AndroidUtilities;

/**
 * Measures a moment's text as the moments list shows it (15sp, screen width less 16dp margins).
 */
public class Utils {

    /** Lines a moment shows folded; a longer text gets the "full text" toggle. */
    public static final int MAX_LINES = 6;

    public static boolean calculateShowCheckAllText(String content) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(15 * Resources.getSystem().getDisplayMetrics().scaledDensity);
        int width = Resources.getSystem().getDisplayMetrics().widthPixels - AndroidUtilities.dp(32);
        StaticLayout layout = new StaticLayout(content, paint, Math.max(1, width), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        return layout.getLineCount() > MAX_LINES;
    }
}
