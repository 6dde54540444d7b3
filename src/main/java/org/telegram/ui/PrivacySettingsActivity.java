package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.vellalix.hilamg.R;

import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.TextCell;

/** The privacy choices the app offers: who may see the online state (PrivacyControlActivity, key 0). */
public class PrivacySettingsActivity extends BaseFragment {

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("PrivacySettings", R.string.PrivacySettings));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Theme.getColor("windowBackgroundGray"));
        fragmentView = linearLayout;

        TextCell onlineState = new TextCell(context);
        onlineState.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        onlineState.setText(LocaleController.getString("PrivacyOnlineState", R.string.PrivacyOnlineState), false);
        onlineState.setOnClickListener(v -> presentFragment(new PrivacyControlActivity(0)));
        linearLayout.addView(onlineState);
        return fragmentView;
    }
}
