/*
 * Shows one switch row bound to the "pushService" flag in the global notification preferences,
 * which reads as true when it was never set. A tap flips the flag, writes it, updates the switch,
 * and then calls ApplicationLoader.startPushService.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.vellalix.hilamg.R;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.CommonItemView;
import org.telegram.ui.Components.LayoutHelper;

/**
 * The app-wide notification switch that the app reads: "pushService", the background service that
 * keeps receiving messages (ApplicationLoader starts or stops it).
 */
public class NotificationsSettingsActivity extends BaseFragment {

    @Override
    public View createView(Context context) {
        createBackActionBar(LocaleController.getString("NotificationsAndSounds", R.string.NotificationsAndSounds));
        LinearLayout linearLayout = createVerticalLayout(context);
        linearLayout.setBackgroundColor(Theme.getColor("windowBackgroundGray"));

        CommonItemView pushService = new CommonItemView(context);
        pushService.setLeftText(LocaleController.getString("keepAlive", R.string.keepAlive));
        pushService.hideRightArrow();
        pushService.getMySwitch().setVisibility(View.VISIBLE);
        pushService.setSwitchChecked(MessagesController.getGlobalNotificationsSettings().getBoolean("pushService", true));
        pushService.setOnClickListener(v -> {
            // The new value comes from the switch, not from the stored flag, so the switch and the
            // flag must stay in step; both are set together below.
            boolean enabled = !pushService.isSwitchChecked();
            // commit writes synchronously, so the value is stored before startPushService runs.
            MessagesController.getGlobalNotificationsSettings().edit().putBoolean("pushService", enabled).commit();
            pushService.setSwitchChecked(enabled);
            ApplicationLoader.startPushService();
        });
        linearLayout.addView(pushService, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
        return fragmentView;
    }
}
