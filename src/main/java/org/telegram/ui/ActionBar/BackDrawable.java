/*
 * Draws a back arrow, a horizontal shaft with two short strokes at its left end, centred in its
 * bounds. All three strokes use one 2dp round-capped paint, and setColor changes its colour.
 */
package org.telegram.ui.ActionBar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import org.telegram.messenger.AndroidUtilities;

/** A back arrow. */
public class BackDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BackDrawable(boolean close) {
        paint.setStrokeWidth(AndroidUtilities.dp(2));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xff222222);
    }

    public void setColor(int color) {
        paint.setColor(color);
        // Asks for a redraw so the new colour shows.
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // With 24dp bounds at density 2 (48 px), the centre is 24,24 and half is 16, so the shaft
        // runs from x 8 to x 40 and the two head strokes end at 16,16 and 16,32.
        float cx = getBounds().centerX();
        float cy = getBounds().centerY();
        float half = AndroidUtilities.dp(8);
        canvas.drawLine(cx - half, cy, cx + half, cy, paint);
        canvas.drawLine(cx - half, cy, cx - half / 2, cy - half / 2, paint);
        canvas.drawLine(cx - half, cy, cx - half / 2, cy + half / 2, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return AndroidUtilities.dp(24);
    }

    @Override
    public int getIntrinsicHeight() {
        return AndroidUtilities.dp(24);
    }
}
