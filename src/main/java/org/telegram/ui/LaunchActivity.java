package org.telegram.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.IBottomTabActivity;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.NewPasscodeView;

/** Holds the stack of screens, the lock screen over them and the bottom tab bar. */
public class LaunchActivity extends Activity implements IBottomTabActivity {

    public NewPasscodeView passcodeView;
    private ActionBarLayout actionBarLayout;
    protected LinearLayout bottomTabLayout;
    private int currentAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ApplicationLoader.postInitApplication();
        super.onCreate(savedInstanceState);
        currentAccount = UserConfig.selectedAccount;

        FrameLayout root = new FrameLayout(this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        root.addView(content, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        actionBarLayout = new ActionBarLayout(this);
        content.addView(actionBarLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1f));
        bottomTabLayout = new LinearLayout(this);
        bottomTabLayout.setVisibility(View.GONE);
        content.addView(bottomTabLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        passcodeView = new NewPasscodeView(this);
        passcodeView.setVisibility(View.GONE);
        root.addView(passcodeView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        setContentView(root);

        BaseFragment first;
        if (!UserConfig.getInstance(currentAccount).isClientActivated()) {
            first = new NewLoginActivity();
        } else {
            first = new DialogsActivity(null);
        }
        actionBarLayout.presentFragment(first, false);
    }

    public ActionBarLayout getActionBarLayout() {
        return actionBarLayout;
    }

    @Override
    protected void onResume() {
        super.onResume();
        actionBarLayout.onResume();
        passcodeView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        actionBarLayout.onPause();
        passcodeView.onPause();
    }

    @Override
    public void onBackPressed() {
        if (passcodeView.getVisibility() == View.VISIBLE) {
            finish();
            return;
        }
        actionBarLayout.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        actionBarLayout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (BaseFragment fragment : actionBarLayout.fragmentsStack) {
            fragment.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBottomTabVisibility(boolean visible) {
        bottomTabLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showIndicator(int tabId) {
        for (int i = 0; i < bottomTabLayout.getChildCount(); i++) {
            View tab = bottomTabLayout.getChildAt(i);
            tab.setSelected(tab.getId() == tabId);
        }
    }

    @Override
    public void setUnReadCount(int count) {
    }
}
