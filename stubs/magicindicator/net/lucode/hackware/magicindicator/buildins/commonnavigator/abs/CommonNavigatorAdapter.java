// Stand-in for the MagicIndicator library in this project, written from its callers: makes the
// navigator's titles and tells it when they change.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class CommonNavigatorAdapter {

    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    /**
     * The navigator draws no indicator under the titles; the selected title shows by its colour.
     */
    public abstract IPagerIndicator getIndicator(Context context);

    public final void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public final void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public final void notifyDataSetChanged() {
        observable.notifyChanged();
    }
}
