/*
 * Draws a horizontal track of evenly spaced points and turns touches into a point index. left()
 * and step() hold the geometry, and both onTouchEvent and onDraw use them, so a touch maps to the
 * same point that is drawn under it. progress is the one piece of state they share: touch rounds
 * the x position to the nearest point, clamps it to 0..max and reports only a change, while
 * setProgress clamps without reporting. setEnabled redraws so the colour follows the state.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;

/**
 * A bar of max + 1 points (0..max, 7 points by default); touching or dragging picks the nearest
 * point and reports it. setProgress does not report. A disabled bar is grey and takes no touch.
 */
public class PointSeekBar extends View {

    public interface OnPointSeekBarChangedListener {
        void onProgressChanged(PointSeekBar seekBar, int progress);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the last point and the number of gaps step() divides by; nothing in this class
     * changes it from 6.
     */
    private int max = 6;
    private int progress;
    private OnPointSeekBarChangedListener listener;

    public PointSeekBar(Context context) {
        this(context, null);
    }

    public PointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(AndroidUtilities.dp(2));
    }

    public void setOnSeekBarChangedListener(OnPointSeekBarChangedListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int value) {
        // Out-of-range values are clamped, e.g. 9 becomes 6 and -2 becomes 0.
        progress = Math.max(0, Math.min(max, value));
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Redraw, because onDraw reads isEnabled to choose the active colour.
        invalidate();
    }

    private float left() {
        // A 10dp inset on each side keeps the 8dp radius of the chosen point inside the view.
        return getPaddingLeft() + AndroidUtilities.dp(10);
    }

    private float step() {
        // Distance between neighbouring points: the width between the two insets split into max
        // gaps. With width 320px, no padding and dp(10) = 20px, step is (320 - 20 - 20) / 6 ≈
        // 46.7px. It is zero or negative before layout or on a very narrow view.
        return (getWidth() - getPaddingRight() - AndroidUtilities.dp(10) - left()) / max;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        // Down, move and up all pick a point; cancel is consumed without a change, and any other
        // action is declined.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
                // Stops a scrolling parent from taking over the drag once it has started on the
                // bar.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // Nearest point by rounding: with left 20 and step 46.7, x = 120 gives 100 / 46.7 ≈
            // 2.14, so point 2. A non-positive step falls back to point 0.
            int point = step() > 0 ? Math.round((event.getX() - left()) / step()) : 0;
            point = Math.max(0, Math.min(max, point));
            // Only a real change redraws and reports, so a drag within one point's area reports
            // once.
            if (point != progress) {
                progress = point;
                invalidate();
                if (listener != null) {
                    listener.onProgressChanged(this, progress);
                }
            }
            return true;
        }
        return action == MotionEvent.ACTION_CANCEL;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int active = isEnabled() ? 0xff2e78f5 : 0xffb0b5ba;
        int inactive = 0xffdcdfe6;
        float cy = getHeight() / 2f;
        float left = left();
        float step = step();
        linePaint.setColor(inactive);
        // The whole track is drawn in the inactive colour first, then the part up to progress is
        // drawn over it in the active colour.
        canvas.drawLine(left, cy, left + step * max, cy, linePaint);
        linePaint.setColor(active);
        canvas.drawLine(left, cy, left + step * progress, cy, linePaint);
        for (int i = 0; i <= max; i++) {
            pointPaint.setColor(i <= progress ? active : inactive);
            // The chosen point gets an 8dp radius and the others 4dp; points up to and including
            // progress take the active colour.
            canvas.drawCircle(left + step * i, cy, AndroidUtilities.dp(i == progress ? 8 : 4), pointPaint);
        }
    }
}
