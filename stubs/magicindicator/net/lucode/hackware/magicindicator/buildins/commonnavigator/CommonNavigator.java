// Stand-in for the MagicIndicator library in this project, written from its callers: a
// horizontally scrolling row of the title views that its adapter makes, which marks the selected
// page's title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Keeps the adapter's title views in one horizontal row, rebuilds them whenever the adapter
 * reports a change, and sets each title's selected fraction from the pager's scroll offset and
 * selection. Unlike MagicIndicator's own navigator, which adds the view that the adapter's
 * getIndicator gives, this one never calls getIndicator.
 */
public class CommonNavigator extends HorizontalScrollView {

    private final LinearLayout titles;
    private CommonNavigatorAdapter adapter;
    private int selectedIndex;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildTitles();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        titles = new LinearLayout(context);
        titles.setOrientation(LinearLayout.HORIZONTAL);
        addView(titles, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        buildTitles();
    }

    public void onPageSelected(int index) {
        selectedIndex = index;
        for (int i = 0; i < titles.getChildCount(); i++) {
            ((IPagerTitleView) titles.getChildAt(i)).onSelectedFraction(i == index ? 1f : 0f);
        }
        View title = titles.getChildAt(index);
        if (title != null) {
            smoothScrollTo(title.getLeft() - (getWidth() - title.getWidth()) / 2, 0);
        }
    }

    /**
     * While the pager moves from page position to position + 1, the first title fades out as the
     * second fades in.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        for (int i = 0; i < titles.getChildCount(); i++) {
            float fraction = i == position ? 1f - positionOffset : (i == position + 1 ? positionOffset : 0f);
            ((IPagerTitleView) titles.getChildAt(i)).onSelectedFraction(fraction);
        }
    }

    private void buildTitles() {
        titles.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View title = (View) adapter.getTitleView(getContext(), i);
            titles.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        onPageSelected(Math.min(selectedIndex, Math.max(count - 1, 0)));
    }
}
