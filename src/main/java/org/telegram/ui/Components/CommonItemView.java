/*
 * Builds a themed horizontal row from four child views added in a fixed order, applies the XML
 * attributes once in the constructor, and afterwards lets callers change the texts, the switch
 * state, the arrow and the divider through setters. The divider is not a child view but is painted
 * by the row's own onDraw, which is why drawing is switched on for this layout. Changing the
 * divider flag triggers a redraw.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

/**
 * A settings row: left text, right text, a switch, an arrow and a bottom line. XML attributes
 * (declare-styleable CommonItemView): leftText, rightText, showSwitch (default false), showArrow
 * (default true), showBottomLine (default true). The switch does not take touches; the row's
 * click listener toggles it.
 */
public class CommonItemView extends LinearLayout {

    private final TextView tvLeft;
    private final TextView tvRight;
    private final Switch mySwitch;
    private final ImageView ivArrow;
    private final Paint linePaint = new Paint();
    /**
     * Matches the XML default, so rows built in code without attributes also get the line.
     */
    private boolean showBottomLine = true;

    public CommonItemView(Context context) {
        this(context, null);
    }

    public CommonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A LinearLayout skips its own onDraw by default; without this the bottom line would never
        // be painted.
        setWillNotDraw(false);
        // A background already read from XML is kept; only a row without one gets the theme's
        // white.
        if (getBackground() == null) {
            setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        }
        setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        linePaint.setColor(Theme.getColor(Theme.key_divider));
        // One pixel, not dp, so the line is equally thin at every density.
        linePaint.setStrokeWidth(1);

        tvLeft = new TextView(context);
        tvLeft.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tvLeft.setSingleLine(true);
        tvLeft.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 makes the label take only the space left over and ellipsize, so a
        // long label never pushes the right text, switch or arrow out of the row.
        addView(tvLeft, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        tvRight = new TextView(context);
        tvRight.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        tvRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvRight.setSingleLine(true);
        addView(tvRight, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mySwitch = new Switch(context);
        mySwitch.setColors(Theme.key_switchTrack, Theme.key_switchTrackChecked, Theme.key_windowBackgroundWhite, Theme.key_windowBackgroundWhite);
        // Neither clickable nor focusable, so touches and focus stay with the row itself.
        mySwitch.setClickable(false);
        mySwitch.setFocusable(false);
        addView(mySwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        ivArrow = new ImageView(context);
        ivArrow.setImageResource(R.drawable.ic_arrow_right);
        LayoutParams arrowParams = new LayoutParams(AndroidUtilities.dp(16), AndroidUtilities.dp(16));
        arrowParams.leftMargin = AndroidUtilities.dp(6);
        addView(ivArrow, arrowParams);

        // Defaults for rows built in code, where attrs is null.
        boolean showSwitch = false;
        boolean showArrow = true;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CommonItemView);
            // getString gives null for an attribute that is not set, which leaves the text empty.
            tvLeft.setText(array.getString(R.styleable.CommonItemView_leftText));
            tvRight.setText(array.getString(R.styleable.CommonItemView_rightText));
            showSwitch = array.getBoolean(R.styleable.CommonItemView_showSwitch, false);
            showArrow = array.getBoolean(R.styleable.CommonItemView_showArrow, true);
            showBottomLine = array.getBoolean(R.styleable.CommonItemView_showBottomLine, true);
            // The TypedArray must not be read after recycle, so every attribute is read before
            // this.
            array.recycle();
        }
        // Applied outside the attribute block, so the defaults also reach rows built in code.
        mySwitch.setVisibility(showSwitch ? VISIBLE : GONE);
        ivArrow.setVisibility(showArrow ? VISIBLE : GONE);
    }

    public void setLeftText(String text) {
        tvLeft.setText(text);
    }

    public void setRightText(String text) {
        tvRight.setText(text);
    }

    public TextView getTvRight() {
        return tvRight;
    }

    public Switch getMySwitch() {
        return mySwitch;
    }

    public boolean isSwitchChecked() {
        return mySwitch.isChecked();
    }

    public void setSwitchChecked(boolean checked) {
        mySwitch.setChecked(checked);
    }

    public void hideRightArrow() {
        ivArrow.setVisibility(GONE);
    }

    public void showBottomLine(boolean show) {
        showBottomLine = show;
        // Only onDraw reads the flag, so the row must be redrawn.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showBottomLine) {
            // The y of height − 1 keeps the one-pixel line inside the view; it starts at the left
            // padding (16dp) and runs to the right edge, e.g. a row 100px high gets its line at y
            // 99.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth(), getHeight() - 1, linePaint);
        }
    }
}
