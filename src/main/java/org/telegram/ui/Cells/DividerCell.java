/*
 * Draws a one-pixel line in the theme's divider colour, with 8dp of vertical padding above and
 * below it.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

/** A thin horizontal line between list rows; the left and right padding indent it. */
public class DividerCell extends View {

    private final Paint paint = new Paint();

    public DividerCell(Context context) {
        super(context);
        paint.setColor(Theme.getColor(Theme.key_divider));
        setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is both paddings plus one pixel, e.g. 8 + 8 + 1 = 17px at density 1; the width is
        // whatever the parent allows.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getPaddingTop() + getPaddingBottom() + 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The line starts right under the top padding; horizontal padding set by the caller
        // shortens it.
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getPaddingTop() + 1, paint);
    }
}
