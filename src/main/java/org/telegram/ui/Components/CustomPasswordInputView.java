/*
 * Hides the EditText's own text, cursor and background, and paints four rounded boxes itself,
 * putting a dot in one box for each character typed. The input type asks for a numeric password
 * keyboard and a length filter caps the text at four characters. clear() empties the text, and the
 * next draw shows no dots.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import org.telegram.messenger.AndroidUtilities;

/** A field for a four-digit code, drawn as four boxes with a dot for each digit typed. */
public class CustomPasswordInputView extends EditText {

    private static final int LENGTH = 4;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CustomPasswordInputView(Context context) {
        this(context, null);
    }

    public CustomPasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setCursorVisible(false);
        setBackground(null);
        // Colour 0 is fully transparent, so the typed digits never show; only the dots do.
        setTextColor(0);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(AndroidUtilities.dp(1));
        boxPaint.setColor(0xffd8d8d8);
        dotPaint.setColor(0xff131313);
    }

    public void clear() {
        setText("");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = AndroidUtilities.dp(8);
        // A box side is the smaller of the height less 2dp and an equal share of the width after
        // three gaps; at density 1, width 200 and height 50 give min(48, (200 − 24) / 4 = 44) =
        // 44.
        float side = Math.min(getHeight() - AndroidUtilities.dp(2), (getWidth() - gap * (LENGTH - 1)) / LENGTH);
        // Centres the row of boxes; in that example left = (200 − 176 − 24) / 2 = 0 and top = (50
        // − 44) / 2 = 3.
        float left = (getWidth() - side * LENGTH - gap * (LENGTH - 1)) / 2f;
        float top = (getHeight() - side) / 2f;
        // The length filter keeps this at four or less, so dots never go past the last box.
        int typed = getText().length();
        for (int i = 0; i < LENGTH; i++) {
            float x = left + i * (side + gap);
            rect.set(x, top, x + side, top + side);
            canvas.drawRoundRect(rect, AndroidUtilities.dp(4), AndroidUtilities.dp(4), boxPaint);
            if (i < typed) {
                canvas.drawCircle(rect.centerX(), rect.centerY(), AndroidUtilities.dp(5), dotPaint);
            }
        }
    }
}
