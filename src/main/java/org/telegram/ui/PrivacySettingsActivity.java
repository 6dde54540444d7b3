/*
 * Shows a gray page with a single white row; tapping it opens PrivacyControlActivity for key 0,
 * the online state.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.vellalix.hilamg.R;

import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.TextCell;

/** The privacy choices the app offers: who may see the online state (PrivacyControlActivity, key 0). */
public class PrivacySettingsActivity extends BaseFragment {

    @Override
    public View createView(Context context) {
        createBackActionBar(LocaleController.getString("PrivacySettings", R.string.PrivacySettings));
        LinearLayout linearLayout = createVerticalLayout(context);
        // The gray page sets the white row apart.
        linearLayout.setBackgroundColor(Theme.getColor("windowBackgroundGray"));

        TextCell onlineState = new TextCell(context);
        onlineState.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        onlineState.setText(LocaleController.getString("PrivacyOnlineState", R.string.PrivacyOnlineState), false);
        // Key 0 matches the row's online-state title; a new control screen is pushed on each tap.
        onlineState.setOnClickListener(v -> presentFragment(new PrivacyControlActivity(0)));
        linearLayout.addView(onlineState);
        return fragmentView;
    }
}
