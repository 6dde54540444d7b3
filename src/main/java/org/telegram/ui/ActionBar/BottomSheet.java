/*
 * A dialog pinned to the bottom of the screen at full width that shows one custom view on a white,
 * padded background; a touch outside closes it. The container exists from the constructor, so
 * Builder can place the view before the dialog is ever shown. onCreate applies the padding flags
 * and the window settings when the dialog is first shown, so the flags must be set before then.
 */
package org.telegram.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.telegram.messenger.AndroidUtilities;

/** A dialog that shows a custom view across the bottom of the screen; a touch outside closes it. */
public class BottomSheet extends Dialog {

    private final FrameLayout container;
    private boolean applyTopPadding = true;
    private boolean applyBottomPadding = true;

    public BottomSheet(Context context) {
        super(context);
        // The request has to come before setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new FrameLayout(context);
        container.setBackgroundColor(0xffffffff);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each flag adds 8dp above or below the view; with both off the view touches the sheet's
        // edges.
        container.setPadding(0, applyTopPadding ? AndroidUtilities.dp(8) : 0, 0, applyBottomPadding ? AndroidUtilities.dp(8) : 0);
        setContentView(container);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the container's colour visible; bottom
            // gravity with full width and wrapped height gives the sheet its shape.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setBackgroundColor(int color) {
        container.setBackgroundColor(color);
    }

    public static class Builder {

        private final BottomSheet bottomSheet;

        public Builder(Context context) {
            bottomSheet = new BottomSheet(context);
        }

        public Builder setCustomView(View view) {
            // Any earlier view is removed first, so the sheet holds only the latest view.
            bottomSheet.container.removeAllViews();
            bottomSheet.container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            return this;
        }

        public Builder setApplyTopPadding(boolean value) {
            bottomSheet.applyTopPadding = value;
            return this;
        }

        public Builder setApplyBottomPadding(boolean value) {
            bottomSheet.applyBottomPadding = value;
            return this;
        }

        /**
         * Returns the sheet without showing it.
         */
        public BottomSheet create() {
            return bottomSheet;
        }
    }
}
