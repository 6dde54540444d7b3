/*
 * Wraps a single TextView kept to one line, centred vertically and cut with an ellipsis at the
 * end, and passes text, colour, size, typeface and drawable settings straight to it.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A single line of text. */
public class SimpleTextView extends FrameLayout {

    private final TextView textView;

    public SimpleTextView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean setText(CharSequence value) {
        // TextUtils.equals compares content and treats two nulls as equal. Returns false when the
        // text is unchanged and true after an update, so callers can tell whether anything
        // changed.
        if (TextUtils.equals(value, textView.getText())) {
            return false;
        }
        textView.setText(value);
        return true;
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(int size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setGravity(int gravity) {
        textView.setGravity(gravity);
    }

    public void setTypeface(Typeface typeface) {
        textView.setTypeface(typeface);
    }

    public void setRightDrawable(Drawable drawable) {
        // Clears any other compound drawable on the inner text.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    public void setLeftDrawableTopPadding(int value) {
        // Sets only the top padding of the inner text and keeps the other three sides.
        textView.setPadding(textView.getPaddingLeft(), value, textView.getPaddingRight(), textView.getPaddingBottom());
    }

    public void setScrollNonFitText(boolean value) {
        textView.setEllipsize(value ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        // A marquee scrolls only while the TextView is selected, so selection follows the flag;
        // turning it off brings back the end ellipsis.
        textView.setSelected(value);
    }
}
