/*
 * Builds a top bar as a FrameLayout with a white background and a fixed 56dp height. A title view
 * always fills the bar, inset 72dp on each side, while the back button and the menu are each
 * created only on first request and then reused. Clicking the back button sends id -1 to the item
 * listener, and clicks are ignored until a listener is set. The listener can be replaced at any
 * time, because each click reads the current field.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.LayoutHelper;

/** The bar at the top of a screen: back button, title and menu; clicks reach the item listener. */
public class ActionBar extends FrameLayout {

    /**
     * Subclasses override onItemClick to react to ids; the default body does nothing.
     */
    public static abstract class ActionBarMenuOnItemClick {
        public void onItemClick(int id) {
        }
    }

    public BaseFragment parentFragment;
    public ActionBarMenuOnItemClick actionBarMenuOnItemClick;
    private ImageView backButtonImageView;
    private final SimpleTextView titleTextView;
    private ActionBarMenu menu;
    private boolean castShadows = true;

    public ActionBar(Context context) {
        super(context);
        setBackgroundColor(0xffffffff);
        titleTextView = new SimpleTextView(context);
        titleTextView.setTextSize(18);
        titleTextView.setTextColor(0xff222222);
        // The 72dp margins keep the title clear of the 56dp back button on the left and leave the
        // same gap on the right.
        addView(titleTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 72, 0, 72, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec, but height is forced to exactly 56dp in pixels whatever
        // the parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY));
    }

    /**
     * Both image setters call this, so the button view is added only once however often the image
     * changes.
     */
    private void createBackButtonImage() {
        if (backButtonImageView != null) {
            return;
        }
        backButtonImageView = new ImageView(getContext());
        backButtonImageView.setScaleType(ImageView.ScaleType.CENTER);
        backButtonImageView.setOnClickListener(v -> {
            if (actionBarMenuOnItemClick != null) {
                // The back button always reports -1.
                actionBarMenuOnItemClick.onItemClick(-1);
            }
        });
        addView(backButtonImageView, LayoutHelper.createFrame(56, 56, Gravity.LEFT | Gravity.TOP));
    }

    public void setBackButtonImage(int resource) {
        createBackButtonImage();
        backButtonImageView.setImageResource(resource);
    }

    public void setBackButtonDrawable(Drawable drawable) {
        createBackButtonImage();
        backButtonImageView.setImageDrawable(drawable);
    }

    /**
     * Returns null until one of the two image setters has been called.
     */
    public ImageView getBackButton() {
        return backButtonImageView;
    }

    public void setTitle(CharSequence value) {
        titleTextView.setText(value);
    }

    public void setTitleColor(int color) {
        titleTextView.setTextColor(color);
    }

    public SimpleTextView getTitleTextView() {
        return titleTextView;
    }

    /**
     * Repeated calls return the same menu instead of adding another view.
     */
    public ActionBarMenu createMenu() {
        if (menu == null) {
            menu = new ActionBarMenu(getContext(), this);
            addView(menu, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.TOP));
        }
        return menu;
    }

    public void setActionBarMenuOnItemClick(ActionBarMenuOnItemClick listener) {
        actionBarMenuOnItemClick = listener;
    }

    /** The title stays in the bar in this program's one layout. */
    public void setAllowOverlayTitle(boolean value) {
    }

    public void setCastShadows(boolean value) {
        castShadows = value;
        // True sets a 2dp elevation so the bar casts a shadow; false sets it to zero.
        setElevation(value ? AndroidUtilities.dp(2) : 0);
    }
}
