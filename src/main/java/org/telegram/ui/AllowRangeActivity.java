/*
 * Builds a three-row picker in which each row's index is the range value. The current value gets a
 * tick. A tap sends the index to the target fragment with RESULT_OK and the target request code,
 * then closes the screen.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;

/**
 * Who may see a moment: 0 everyone, 1 friends, 2 only me. The argument "range_type" is the current
 * choice; a tap hands the new one to the target fragment as the extra "range_type" and closes.
 */
public class AllowRangeActivity extends BaseFragment {

    @Override
    public View createView(Context context) {
        createBackActionBar(LocaleController.getString("WhoCanSee", R.string.WhoCanSee));
        // Defaults to 1 both when there is no bundle and when the bundle lacks the key.
        int current = getArguments() != null ? getArguments().getInt("range_type", 1) : 1;
        LinearLayout layout = createVerticalLayout(context);
        layout.setBackgroundColor(0xffffffff);
        String[] names = {
                LocaleController.getString("All", R.string.All),
                LocaleController.getString("Friend", R.string.Friend),
                LocaleController.getString("OnlySelf", R.string.OnlySelf)
        };
        for (int i = 0; i < names.length; i++) {
            // A final copy of the loop index for the lambda. The index is also the range value, so
            // the order of names must stay 0, 1, 2.
            final int rangeType = i;
            TextView row = new TextView(context);
            row.setText(names[i]);
            row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            row.setTextColor(0xff131313);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
            // A value outside 0 to 2 ticks no row.
            if (i == current) {
                row.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_done, 0);
            }
            row.setOnClickListener(v -> {
                if (getTargetFragment() != null) {
                    Intent data = new Intent();
                    data.putExtra("range_type", rangeType);
                    getTargetFragment().onActivityResultFragment(getTargetRequestCode(), Activity.RESULT_OK, data);
                }
                // Runs even when there is no target fragment; in that case the choice goes
                // nowhere.
                finishFragment();
            });
            layout.addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 52));
        }
        return fragmentView;
    }
}
