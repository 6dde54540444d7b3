/*
 * Keeps the tab views in a list that mirrors the horizontal container, plus one current id that
 * decides which tab is bold and coloured and where the underline goes. Tabs are added one by one,
 * and then finishAddingTabs picks the first tab if none is current yet. Every change of the
 * current id or of the colours goes through updateTabs, which refreshes each tab and invalidates
 * so that dispatchDraw moves the line. The delegate, if set, supplies counters shown after the
 * titles and can block taps.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

import java.util.ArrayList;

/**
 * A row of tabs with a line under the selected one. A tap on another tab selects it and calls
 * delegate.onPageSelected(id, forward); a tap on the selected one calls onSamePageSelected.
 * selectTabWithId (for a pager that moved) selects without calling the delegate.
 */
public class FilterTabsView extends FrameLayout {

    /**
     * Of these, the view itself calls only onPageSelected, onSamePageSelected, getTabCounter and
     * canPerformActions.
     */
    public interface FilterTabsViewDelegate {
        void onPageSelected(int page, boolean forward);

        void onPageScrolled(float progress);

        void onSamePageSelected();

        int getTabCounter(int tabId);

        boolean didSelectTab(TabView tabView, boolean selected);

        boolean isTabMenuVisible();

        void onDeletePressed(int id);

        void onPageReorder(int fromId, int toId);

        boolean canPerformActions();
    }

    /** A delegate that does nothing; override what is needed. */
    public static class FilterTabsViewDelegateAdapter implements FilterTabsViewDelegate {
        @Override
        public void onPageSelected(int page, boolean forward) {
        }

        @Override
        public void onPageScrolled(float progress) {
        }

        @Override
        public void onSamePageSelected() {
        }

        @Override
        public int getTabCounter(int tabId) {
            return 0;
        }

        @Override
        public boolean didSelectTab(TabView tabView, boolean selected) {
            return false;
        }

        @Override
        public boolean isTabMenuVisible() {
            return false;
        }

        @Override
        public void onDeletePressed(int id) {
        }

        @Override
        public void onPageReorder(int fromId, int toId) {
        }

        @Override
        public boolean canPerformActions() {
            // Returning true lets taps through when this adapter is the delegate.
            return true;
        }
    }

    /**
     * An inner class, so update() reads the outer view's delegate, current id and colours
     * directly.
     */
    public class TabView extends TextView {
        public final int id;
        public final int stableId;
        public final String title;

        TabView(Context context, int id, int stableId, String title) {
            super(context);
            this.id = id;
            this.stableId = stableId;
            this.title = title;
            setGravity(Gravity.CENTER);
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
            // Every tab's click goes to the outer view, which decides between same-page and
            // new-page handling.
            setOnClickListener(v -> onTabClick(this));
        }

        void update() {
            int counter = delegate != null ? delegate.getTabCounter(id) : 0;
            // A positive counter follows the title after a space, e.g. "All" with 3 shows "All 3";
            // zero or less shows only the title.
            setText(counter > 0 ? title + " " + counter : title);
            boolean selected = id == currentId;
            setTextColor(selected ? activeTextColor : inactiveTextColor);
            setTypeface(null, selected ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        }
    }

    private final LinearLayout tabsContainer;
    private final ArrayList<TabView> tabs = new ArrayList<>();
    private final Paint linePaint = new Paint();
    private FilterTabsViewDelegate delegate;
    /**
     * -1 marks no selection until finishAddingTabs or selectTabWithId sets one.
     */
    private int currentId = -1;
    private int activeTextColor = 0xff4092cd;
    private int inactiveTextColor = 0xff838c96;

    public FilterTabsView(Context context) {
        super(context);
        setWillNotDraw(false);
        linePaint.setColor(activeTextColor);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Wrap-content width makes the row only as wide as its tabs.
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(FilterTabsViewDelegate delegate) {
        this.delegate = delegate;
    }

    public void addTab(int id, int stableId, String title) {
        TabView tabView = new TabView(getContext(), id, stableId, title);
        tabs.add(tabView);
        tabsContainer.addView(tabView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Refreshed at once so the title and counter show; while currentId is still -1 the tab
        // shows as unselected.
        tabView.update();
    }

    /** Selects the first tab when none is selected yet. */
    public void finishAddingTabs(boolean animated) {
        // A selection made before this call is kept; with no tabs the id stays -1 and no line is
        // drawn.
        if (currentId == -1 && !tabs.isEmpty()) {
            currentId = tabs.get(0).id;
        }
        updateTabs();
    }

    public int getCurrentTabId() {
        return currentId;
    }

    /**
     * The id is not checked against the tabs; one that no tab has leaves every tab unselected and
     * draws no line.
     */
    public void selectTabWithId(int id, float progress) {
        currentId = id;
        updateTabs();
    }

    /**
     * Colours from theme keys or "#AARRGGBB" texts: the selected tab's line and text, the other
     * tabs' text. The selector and background are left to the caller's own background.
     */
    public void animateColorsTo(String line, String active, String inactive, String selector, String background) {
        linePaint.setColor(color(line));
        activeTextColor = color(active);
        inactiveTextColor = color(inactive);
        updateTabs();
    }

    private static int color(String key) {
        // Text starting with "#" is parsed as a colour, e.g. "#FF4092CD"; anything else is looked
        // up as a theme key. A null key throws a NullPointerException at startsWith.
        return key.startsWith("#") ? Color.parseColor(key) : Theme.getColor(key);
    }

    private void onTabClick(TabView tabView) {
        // Only a delegate that refuses blocks the tap; with no delegate every tap goes through.
        if (delegate != null && !delegate.canPerformActions()) {
            return;
        }
        if (tabView.id == currentId) {
            if (delegate != null) {
                delegate.onSamePageSelected();
            }
            return;
        }
        // Forward means the tapped tab lies to the right of the current one: current at index 1
        // and a tap at index 3 gives true. If no tab has the current id, indexOf gives -1 and
        // every tap counts as forward.
        boolean forward = tabs.indexOf(tabView) > indexOf(currentId);
        // The selection and redraw happen before the delegate runs, so getCurrentTabId already
        // returns the new id inside onPageSelected.
        currentId = tabView.id;
        updateTabs();
        if (delegate != null) {
            delegate.onPageSelected(tabView.id, forward);
        }
    }

    /**
     * A linear search; if two tabs share an id, the first one wins.
     */
    private int indexOf(int id) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    private void updateTabs() {
        for (TabView tab : tabs) {
            tab.update();
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the line lies on top of them.
        super.dispatchDraw(canvas);
        int index = indexOf(currentId);
        if (index >= 0) {
            TabView tab = tabs.get(index);
            int h = AndroidUtilities.dp(3);
            // A 3dp bar on the bottom edge, inset 12dp from each side of the tab; the container
            // sits at this view's left edge, so tab bounds serve directly, e.g. a tab spanning 100
            // to 200 at density 1 gets a line from 112 to 188.
            canvas.drawRect(tab.getLeft() + AndroidUtilities.dp(12), getHeight() - h, tab.getRight() - AndroidUtilities.dp(12), getHeight(), linePaint);
        }
    }
}
