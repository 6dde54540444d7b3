/*
 * Discovery tab screen that shows a static layout whose one wired entry opens a shopping page in
 * H5Activity. The page address comes from the global settings key shopping_mall_url, with a
 * built-in address used when that value is missing or empty. On each resume, a host activity that
 * implements IBottomTabActivity shows the bottom tab bar and marks this screen's tab.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.vellalix.hilamg.R;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.IBottomTabActivity;
import org.telegram.ui.Components.LayoutHelper;

public class FindActivity extends BaseFragment{

    @Override
    public View createView(Context context) {
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("Find", R.string.Find));
        actionBar.setBackgroundColor(Color.parseColor("#F8F8F8"));

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        View view = LayoutInflater.from(context).inflate(R.layout.activity_find, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        view.findViewById(R.id.tvCai).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The setting is read at tap time, not at creation, so a value stored later is
                // used on the next tap.
                String shopping_mall_url = MessagesController.getGlobalMainSettings().getString("shopping_mall_url", null);
                if (TextUtils.isEmpty(shopping_mall_url)) {
                    shopping_mall_url = "https://mall.example/agentReport";
                }
                presentFragment(new H5Activity(shopping_mall_url));
            }
        });
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getParentActivity();
        // Other host activities get no tab handling; the instanceof check avoids a failed cast.
        if (activity instanceof IBottomTabActivity) {
            IBottomTabActivity tabs = (IBottomTabActivity) activity;
            tabs.onBottomTabVisibility(true);
            tabs.showIndicator(R.id.bt_shopping_mall);
        }
    }
}
