/*
 * A settings row built from two TextViews in a FrameLayout at a fixed 50dp height, plus one pixel
 * when a divider is shown. setText hides the value view and setTextAndValue shows it. Both also
 * set the divider flag, which turns drawing on or off and requests a new layout so the extra pixel
 * is added or removed. The divider is indented 21dp to line up with the text.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/** A 50dp settings row: text on the left, an optional value on the right, an optional bottom line. */
public class TextCell extends FrameLayout {

    private final TextView textView;
    private final TextView valueTextView;
    private final Paint dividerPaint = new Paint();
    private boolean needDivider;

    public TextCell(Context context) {
        super(context);
        // Drawing starts enabled. Each setText or setTextAndValue call then keeps it on only when
        // a divider is wanted.
        setWillNotDraw(false);
        dividerPaint.setColor(Theme.getColor(Theme.key_divider));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // The 120dp right margin keeps a long title, cut with an ellipsis, clear of the value on
        // the right.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL, 21, 0, 120, 0));

        valueTextView = new TextView(context);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        valueTextView.setSingleLine(true);
        // Hidden until setTextAndValue; setText hides it again when the cell is reused.
        valueTextView.setVisibility(GONE);
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL, 0, 0, 21, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: at density 2, a cell with a divider is 100 + 1 = 101px, and the line takes the
        // last pixel row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(50) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    /** Text colour from the second theme key; the cell has no icon for the first. */
    public void setColors(String icon, String text) {
        textView.setTextColor(Theme.getColor(text));
    }

    public void setText(String text, boolean divider) {
        textView.setText(text);
        valueTextView.setVisibility(GONE);
        setDivider(divider);
    }

    public void setTextAndValue(String text, String value, boolean divider) {
        textView.setText(text);
        valueTextView.setText(value);
        valueTextView.setVisibility(VISIBLE);
        setDivider(divider);
    }

    private void setDivider(boolean divider) {
        needDivider = divider;
        // With no line, setWillNotDraw(true) lets the view skip onDraw. requestLayout is needed
        // because the height changes by one pixel.
        setWillNotDraw(!divider);
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Fills the bottom pixel row from 21dp to the right edge, inside the pixel onMeasure
            // added.
            canvas.drawRect(AndroidUtilities.dp(21), getHeight() - 1, getWidth(), getHeight(), dividerPaint);
        }
    }
}
