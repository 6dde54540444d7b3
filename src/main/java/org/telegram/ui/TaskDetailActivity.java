/*
 * Shows one task's details from the fragment arguments: an optional picture loaded by Glide and a
 * description, stacked in a padded vertical layout under a back action bar. The bundle must be
 * passed to the constructor, because createView reads "picture" and "desc" from it.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.util.UrlUtils;

/** A coin task: its picture and description, from the bundle (task_id, picture, desc). */
public class TaskDetailActivity extends BaseFragment {

    public TaskDetailActivity(Bundle args) {
        super(args);
    }

    @Override
    public View createView(Context context) {
        createBackActionBar(LocaleController.getString("TaskDetail", R.string.TaskDetail));
        LinearLayout layout = createVerticalLayout(context);
        int pad = AndroidUtilities.dp(16);
        layout.setPadding(pad, pad, pad, pad);

        // When "picture" is missing or empty, no image view is added, so the description sits at
        // the top.
        String picture = arguments.getString("picture");
        if (!TextUtils.isEmpty(picture)) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The picture fills the full width at a height of 180; CENTER_CROP fills that box and
            // cuts off whatever overflows.
            layout.addView(imageView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 180));
            // The stored picture string goes through UrlUtils.parseUri before Glide loads it into
            // the view.
            Glide.with(imageView).load(UrlUtils.parseUri(picture)).into(imageView);
        }
        TextView tvDesc = new TextView(context);
        tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tvDesc.setTextColor(0xff131313);
        // A missing "desc" sets null text, and the view shows nothing.
        tvDesc.setText(arguments.getString("desc"));
        // The top margin of 12 separates the text from the picture, or from the padding when there
        // is no picture.
        layout.addView(tvDesc, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 12, 0, 0));
        return fragmentView;
    }
}
