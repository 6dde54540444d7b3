/*
 * Holds only a nested ImageSpan that places its drawable around the middle of the text's
 * ascent-to-descent band. getSize widens the line's metrics when the image is taller than the
 * text. draw shifts the canvas so the drawable's centre lands on that same middle.
 */
package org.telegram.ui.Cells;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class SettingsSearchCell {

    /** An image span centred on the line of text instead of sitting on its baseline. */
    public static class VerticalImageSpan extends ImageSpan {

        public VerticalImageSpan(Drawable drawable) {
            super(drawable);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable drawable = getDrawable();
            int height = drawable.getBounds().height();
            if (fm != null) {
                Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
                // Ascent is negative, so the centre lies above the baseline: ascent -30 and
                // descent 8 give -11.
                int center = (pfm.descent + pfm.ascent) / 2;
                // An image 40 high then needs ascent min(-30, -31) = -31 and descent max(8, 9) =
                // 9. A shorter image keeps the font's own metrics.
                fm.ascent = Math.min(pfm.ascent, center - height / 2);
                fm.descent = Math.max(pfm.descent, center + height / 2);
                fm.top = fm.ascent;
                fm.bottom = fm.descent;
            }
            // The span's width is the drawable's right bound, so the bounds must be set before
            // layout, or the span takes no space.
            return drawable.getBounds().right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable drawable = getDrawable();
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // y is the baseline. With the metrics above and height 40, transY is y - 11 - 20 = y -
            // 31, the image's top.
            int transY = y + (fm.descent + fm.ascent) / 2 - drawable.getBounds().height() / 2;
            // save and restore keep the translation from carrying over to the text drawn after the
            // span.
            canvas.save();
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
