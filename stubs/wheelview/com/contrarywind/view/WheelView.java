// Stand-in for the contrarywind wheel view library in this project, written from its callers: a
// vertical wheel that draws its adapter's items around the selected one in the middle, turns when
// dragged (or tapped above or below the middle), and reports the item that it stops on.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 7;
    private static final int SELECTED_COLOR = 0xFF222222;
    private static final int OTHER_COLOR = 0xFFAAAAAA;
    private static final int LINE_COLOR = 0xFFDDDDDD;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int touchSlop;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private int currentItem;
    private boolean cyclic;
    private float lineSpacingMultiplier = 2f;

    /** How far the wheel is dragged from currentItem, in pixels; positive shows later items. */
    private float scrollOffset;
    private float downY;
    private float lastY;
    private boolean dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(LINE_COLOR);
        setTextSize(16);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        scrollOffset = 0;
        currentItem = clamp(currentItem);
        requestLayout();
        invalidate();
    }

    public int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves the wheel without calling the listener, which hears only the user's choices.
     */
    public void setCurrentItem(int index) {
        scrollOffset = 0;
        currentItem = clamp(index);
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * Each row is this many times the text's height.
     */
    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        requestLayout();
        invalidate();
    }

    /**
     * The size is in sp.
     */
    public void setTextSize(float size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    private float itemHeight() {
        // Without font metrics (as in a plain JVM host) the text size stands in for the height.
        float textHeight = textPaint.descent() - textPaint.ascent();
        return (textHeight > 0 ? textHeight : textPaint.getTextSize()) * lineSpacingMultiplier;
    }

    private int clamp(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        if (cyclic) {
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) textPaint.measureText("0000000000") + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, linePaint);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, linePaint);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int first = (int) Math.floor((scrollOffset - centerY) / h) - 1;
        int last = (int) Math.ceil((scrollOffset + centerY) / h) + 1;
        for (int k = first; k <= last; k++) {
            int index = currentItem + k;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + k * h - scrollOffset;
            textPaint.setColor(Math.abs(y - centerY) < h / 2 ? SELECTED_COLOR : OTHER_COLOR);
            float baseline = y - (textPaint.ascent() + textPaint.descent()) / 2;
            canvas.drawText(String.valueOf(adapter.getItem(index)), centerX, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getItemsCount();
        if (count == 0) {
            return false;
        }
        float h = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragged = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += lastY - event.getY();
                lastY = event.getY();
                if (Math.abs(event.getY() - downY) > touchSlop) {
                    dragged = true;
                }
                if (!cyclic) {
                    scrollOffset = Math.max(-currentItem * h, Math.min((count - 1 - currentItem) * h, scrollOffset));
                }
                invalidate();
                return true;
            // On lift, the wheel jumps straight to the nearest row and reports it at once. In this
            // stub a quick flick gives no fling or inertia. The contrarywind WheelView keeps
            // turning after a flick and settles on a row with a smooth scroll before it reports
            // the choice.
            case MotionEvent.ACTION_UP:
                // A drag stops on the nearest row; a tap turns the tapped row to the middle.
                int steps = Math.round(dragged ? scrollOffset / h : (event.getY() - getHeight() / 2f) / h);
                scrollOffset = 0;
                select(currentItem + steps);
                return true;
            case MotionEvent.ACTION_CANCEL:
                scrollOffset = 0;
                invalidate();
                return true;
        }
        return true;
    }

    private void select(int index) {
        int item = clamp(index);
        boolean changed = item != currentItem;
        currentItem = item;
        invalidate();
        if (changed && onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(item);
        }
    }
}
