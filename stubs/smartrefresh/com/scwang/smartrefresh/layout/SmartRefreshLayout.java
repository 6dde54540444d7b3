// Stand-in for the SmartRefreshLayout library in this project, written from its callers: a
// FrameLayout that holds its content view, shows its header or footer while the content is pulled
// past its top or bottom, and calls the refresh and load-more listeners.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshPart;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private int state = IDLE;

    private final int touchSlop;
    /** How far (half the finger's travel) the content must be pulled to start on release. */
    private final int triggerDistance;
    private float downY;
    private float pull;
    /** 1 while pulling down to refresh, -1 while pulling up to load more, 0 otherwise. */
    private int dragDirection;

    private final Runnable hideParts = () -> {
        if (state == IDLE) {
            hide(header);
            hide(footer);
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setRefreshHeader(RefreshHeader header) {
        if (this.header != null) {
            removeView(this.header.getView());
        }
        this.header = header;
        addPart(header, Gravity.TOP);
    }

    @Override
    public void setRefreshFooter(RefreshFooter footer) {
        if (this.footer != null) {
            removeView(this.footer.getView());
        }
        this.footer = footer;
        addPart(footer, Gravity.BOTTOM);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /**
     * Starts a refresh as a released pull-down does: shows the header and calls the listener.
     * Returns false when something already runs or nobody listens.
     */
    public boolean autoRefresh() {
        if (state != IDLE || onRefreshListener == null) {
            return false;
        }
        state = REFRESHING;
        show(header, RefreshPart.STATE_WORKING);
        onRefreshListener.onRefresh(this);
        return true;
    }

    /**
     * Starts a load-more as a released pull-up does: shows the footer and calls the listener.
     */
    public boolean autoLoadMore() {
        if (state != IDLE || onLoadMoreListener == null) {
            return false;
        }
        state = LOADING;
        show(footer, RefreshPart.STATE_WORKING);
        onLoadMoreListener.onLoadMore(this);
        return true;
    }

    @Override
    public void finishRefresh(boolean success) {
        if (state == REFRESHING) {
            finish(header, success);
        }
    }

    @Override
    public void finishLoadMore(boolean success) {
        if (state == LOADING) {
            finish(footer, success);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    dragDirection = startDirection(ev);
                }
                break;
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    dragDirection = startDirection(ev);
                }
                if (dragDirection != 0) {
                    pull = Math.max(0, (ev.getY() - downY) * dragDirection) / 2;
                    View content = getContent();
                    if (content != null) {
                        content.setTranslationY(pull * dragDirection);
                    }
                    show(dragDirection > 0 ? header : footer, pull >= triggerDistance ? RefreshPart.STATE_RELEASE : RefreshPart.STATE_PULL);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragDirection != 0) {
                    View content = getContent();
                    if (content != null) {
                        content.setTranslationY(0);
                    }
                    hide(dragDirection > 0 ? header : footer);
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && pull >= triggerDistance) {
                        if (dragDirection > 0) {
                            autoRefresh();
                        } else {
                            autoLoadMore();
                        }
                    }
                }
                dragDirection = 0;
                pull = 0;
                return true;
        }
        return true;
    }

    /**
     * A drag becomes a pull once it passes the touch slop in a direction that has a listener and
     * in which no view under the finger can scroll any further.
     */
    private int startDirection(MotionEvent ev) {
        if (state != IDLE) {
            return 0;
        }
        float dy = ev.getY() - downY;
        View content = getContent();
        if (dy > touchSlop && onRefreshListener != null && !canScroll(content, -1, ev.getX(), ev.getY())) {
            return 1;
        }
        if (dy < -touchSlop && onLoadMoreListener != null && !canScroll(content, 1, ev.getX(), ev.getY())) {
            return -1;
        }
        return 0;
    }

    /**
     * x and y are in the coordinates of view's parent.
     */
    private static boolean canScroll(View view, int direction, float x, float y) {
        if (view == null || view.getVisibility() != VISIBLE
                || x < view.getLeft() || x >= view.getRight() || y < view.getTop() || y >= view.getBottom()) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            float childX = x - view.getLeft() + view.getScrollX();
            float childY = y - view.getTop() + view.getScrollY();
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction, childX, childY)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The content is the first child that is neither the header nor the footer.
     */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((header == null || child != header.getView()) && (footer == null || child != footer.getView())) {
                return child;
            }
        }
        return null;
    }

    private void addPart(RefreshPart part, int gravity) {
        if (part != null) {
            part.getView().setVisibility(GONE);
            addView(part.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        }
    }

    private void show(RefreshPart part, int partState) {
        removeCallbacks(hideParts);
        if (part != null) {
            part.onStateChanged(partState);
            part.getView().setVisibility(VISIBLE);
            part.getView().bringToFront();
        }
    }

    private void hide(RefreshPart part) {
        if (part != null) {
            part.getView().setVisibility(GONE);
        }
    }

    /**
     * The part shows the outcome for a moment, then hides unless something new has started.
     */
    private void finish(RefreshPart part, boolean success) {
        state = IDLE;
        if (part != null) {
            part.onStateChanged(success ? RefreshPart.STATE_DONE : RefreshPart.STATE_FAILED);
            removeCallbacks(hideParts);
            postDelayed(hideParts, 400);
        }
    }
}
