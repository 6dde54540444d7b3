package org.telegram.ui.Components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Parts of the shared-media pages; the personal gallery uses the placeholder of an empty page.
 */
public class SharedMediaLayout {

    /** An image over a line of grey text, centred: what an empty media page shows. */
    public static class EmptyStubView extends LinearLayout {

        public final ImageView emptyImageView;
        public final TextView emptyTextView;

        public EmptyStubView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            emptyImageView = new ImageView(context);
            addView(emptyImageView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
            emptyTextView = new TextView(context);
            emptyTextView.setTextColor(0xff999999);
            emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            emptyTextView.setGravity(Gravity.CENTER);
            addView(emptyTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 12, 0, 0));
        }
    }
}
