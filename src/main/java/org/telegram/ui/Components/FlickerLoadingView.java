/*
 * In single-cell mode it measures itself one row high; otherwise it takes the normal measurement.
 * On draw it repeats a row pattern from the top down until the height is filled. Both the row
 * height and the pattern depend on the view type, so both setters request a new layout.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;

/**
 * Grey placeholder blocks shown while content loads. View type 2 draws a row of square photo
 * tiles (getColumnsCount() of them); other types draw text-line bars. A single cell is one row
 * high; otherwise the view fills its height with rows.
 */
public class FlickerLoadingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isSingleCell;
    private int viewType;

    public FlickerLoadingView(Context context) {
        super(context);
        paint.setColor(0xffeaeaea);
    }

    public void setIsSingleCell(boolean single) {
        isSingleCell = single;
        requestLayout();
    }

    public void setViewType(int type) {
        viewType = type;
        requestLayout();
    }

    public int getColumnsCount() {
        return 2;
    }

    private int rowHeight(int width) {
        // Type 2 rows are square tiles, e.g. width 720 over 2 columns gives rows 360 high; other
        // types use 72dp. The max guards against a zero column count.
        return viewType == 2 ? width / Math.max(1, getColumnsCount()) : AndroidUtilities.dp(72);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (isSingleCell) {
            setMeasuredDimension(width, rowHeight(width));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int row = rowHeight(width);
        // A zero width in type 2 gives a zero row height, which would never advance the loop
        // below.
        if (row <= 0) {
            return;
        }
        int gap = AndroidUtilities.dp(2);
        // Rows go on until the height is reached, so the last row can be cut off at the bottom.
        for (int y = 0; y < getHeight(); y += row) {
            if (viewType == 2) {
                int columns = Math.max(1, getColumnsCount());
                int side = width / columns;
                for (int c = 0; c < columns; c++) {
                    // Each tile is inset 2dp on every side, giving 4dp between tiles; with a width
                    // of 720 the first tile spans 2 to 358.
                    canvas.drawRect(c * side + gap, y + gap, (c + 1) * side - gap, y + row - gap, paint);
                }
            } else {
                int left = AndroidUtilities.dp(16);
                // Two bars per 72dp row, at 20 to 32dp and 42 to 52dp, ending at 60% and 40% of
                // the width.
                canvas.drawRect(left, y + AndroidUtilities.dp(20), width * 0.6f, y + AndroidUtilities.dp(32), paint);
                canvas.drawRect(left, y + AndroidUtilities.dp(42), width * 0.4f, y + AndroidUtilities.dp(52), paint);
            }
        }
    }
}
