/*
 * Adds row tap and long-press callbacks to a RecyclerView by feeding every touch to a
 * GestureDetector from an item-touch listener that never intercepts, so scrolling and the rows'
 * own touch handling carry on as usual. Both gestures find the row under the finger through
 * findChild, which drops rows without an adapter position and rows that a SelectionAdapter
 * disables. setOnScrollListener keeps one scroll listener of its own, swapping it in and out of
 * the RecyclerView's list.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that reports taps and long presses on its rows: OnItemClickListener
 * {@code onItemClick(View, int)}, OnItemLongClickListener {@code boolean onItemClick(View, int)}.
 * Rows of a SelectionAdapter whose isEnabled is false are not reported.
 */
public class RecyclerListView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        /**
         * Return true to mark the press as handled; only then is haptic feedback played.
         */
        boolean onItemClick(View view, int position);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adapters that extend this can exclude single rows from both callbacks; with any other
     * adapter every row with a position is reported.
     */
    public abstract static class SelectionAdapter extends RecyclerView.Adapter {
        public abstract boolean isEnabled(RecyclerView.ViewHolder holder);
    }

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    /**
     * The listener last added through setOnScrollListener, kept so the next call can remove it.
     */
    private OnScrollListener onScrollListener;

    public RecyclerListView(Context context) {
        super(context);
        GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = findChild(e);
                if (child != null && onItemClickListener != null) {
                    child.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                    // findChild has already checked that this position is not NO_POSITION.
                    onItemClickListener.onItemClick(child, getChildAdapterPosition(child));
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = findChild(e);
                if (child != null && onItemLongClickListener != null
                        && onItemLongClickListener.onItemClick(child, getChildAdapterPosition(child))) {
                    child.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
                }
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // The detector sees each event; returning false leaves scrolling to RecyclerView
                // and lets the rows receive the touch.
                detector.onTouchEvent(e);
                return false;
            }
        });
    }

    private View findChild(MotionEvent e) {
        View child = findChildViewUnder(e.getX(), e.getY());
        // Rows that are being removed or are not yet bound have no adapter position and are
        // ignored.
        if (child == null || getChildAdapterPosition(child) == NO_POSITION) {
            return null;
        }
        // isEnabled is asked with the holder of the touched row; false hides that row from both
        // listeners.
        if (getAdapter() instanceof SelectionAdapter && !((SelectionAdapter) getAdapter()).isEnabled(getChildViewHolder(child))) {
            return null;
        }
        return child;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    /** Replaces the scroll listener set by this method before; others stay. */
    public void setOnScrollListener(OnScrollListener listener) {
        // The previous one is removed first so it is not called after being replaced; passing null
        // only removes it.
        if (onScrollListener != null) {
            removeOnScrollListener(onScrollListener);
        }
        onScrollListener = listener;
        if (listener != null) {
            addOnScrollListener(listener);
        }
    }
}
