/*
 * Paints one dashed stroke through the middle of the view, choosing its direction by comparing
 * height and width.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;

/** A grey dashed line along the view's longer side. */
public class DividerView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DividerView(Context context) {
        this(context, null);
    }

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffd8d8d8);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AndroidUtilities.dp(1));
        // Dashes 3dp long with 3dp gaps, starting at phase 0.
        paint.setPathEffect(new DashPathEffect(new float[]{AndroidUtilities.dp(3), AndroidUtilities.dp(3)}, 0));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A square view counts as tall and gets a vertical line.
        if (getHeight() >= getWidth()) {
            canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), paint);
        } else {
            canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, paint);
        }
    }
}
