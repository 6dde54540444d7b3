/*
 * Hosts all screens in one ActionBarLayout stack, with a four-tab bar under it and a lock view
 * drawn over both. On create it shows login for a client that is not activated; otherwise it opens
 * the chats tab and loads ads. The tab bar is visible only when the stack holds a single tab
 * screen for an activated client. That is rechecked whenever a view is added to the stack's layout
 * and whenever a tab is opened. The lock flag in SharedConfig is set on every start and again
 * after a long enough pause, and showPasscodeIfLocked shows the lock view whenever the flag and a
 * code are both set.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.advert.AdvertHelper;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.SharedConfig;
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
    private TextView unreadBadge;
    private int currentAccount;
    /**
     * Time of the last onPause in elapsedRealtime milliseconds; 0 means no pause since the last
     * resume, so the first onResume never re-locks.
     */
    private long pausedAt;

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
        // Height 0 with weight 1 gives the stack whatever height the tab bar leaves below it.
        content.addView(actionBarLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1f));
        bottomTabLayout = new LinearLayout(this);
        bottomTabLayout.setVisibility(View.GONE);
        bottomTabLayout.setBackgroundColor(0xfff7f7f7);
        // The order of these calls fixes the children's indices; each child is a frame whose first
        // child is the tab's TextView, which showIndicator relies on.
        addTab(R.id.bt_chats, LocaleController.getString("Chats", R.string.Chats));
        addTab(R.id.bt_contacts, LocaleController.getString("Contacts", R.string.Contacts));
        addTab(R.id.bt_shopping_mall, LocaleController.getString("ShoppingMall", R.string.ShoppingMall));
        addTab(R.id.bt_mine, LocaleController.getString("Me", R.string.Me));
        // Only additions trigger a recheck, so pushing a screen over a tab hides the bar at once;
        // removals change nothing here.
        actionBarLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                updateBottomTabs();
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        content.addView(bottomTabLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        passcodeView = new NewPasscodeView(this);
        passcodeView.setVisibility(View.GONE);
        // Added after the content so it is drawn above the screens and the tab bar.
        root.addView(passcodeView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        setContentView(root);

        // Without activation the login screen is the only screen, and updateBottomTabs keeps the
        // bar hidden because it requires an activated client.
        if (!UserConfig.getInstance(currentAccount).isClientActivated()) {
            actionBarLayout.presentFragment(new NewLoginActivity(), false);
        } else {
            openTab(R.id.bt_chats);
            AdvertHelper.loadAd();
        }
        // A set lock code is asked for on every start.
        SharedConfig.appLocked = SharedConfig.passcodeHash.length() > 0;
        showPasscodeIfLocked();
        // The splash ad appears only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            AdvertHelper.showSplashAd(this);
        }
    }

    /** Shows the lock screen while the app is locked; the right code unlocks it. */
    private void showPasscodeIfLocked() {
        // Returns early when unlocked, when no code is set, or when the lock view is already
        // visible, so calls from both onCreate and onResume do not show it twice.
        if (!SharedConfig.appLocked || SharedConfig.passcodeHash.length() == 0 || passcodeView.getVisibility() == View.VISIBLE) {
            return;
        }
        // The locked state is stored before the view appears; the delegate clears it and stores it
        // again once the right code is entered.
        SharedConfig.saveConfig();
        passcodeView.setDelegate(() -> {
            SharedConfig.appLocked = false;
            SharedConfig.saveConfig();
        });
        passcodeView.onShow(2);
    }

    /**
     * Builds one tab as a weight-1 frame, 56 dp tall, holding a centered TextView. The chats tab
     * also gets the hidden unread badge, placed 30 dp right of center and 4 dp from the top.
     */
    private void addTab(int id, String title) {
        FrameLayout frame = new FrameLayout(this);
        TextView tab = new TextView(this);
        tab.setId(id);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // The selected state is listed first because ColorStateList uses the first matching entry
        // and the empty state set matches every state.
        tab.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{0xff1da2f1, 0xff8a8a8a}));
        tab.setOnClickListener(v -> openTab(id));
        frame.addView(tab, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        if (id == R.id.bt_chats) {
            unreadBadge = new TextView(this);
            unreadBadge.setTextColor(0xffffffff);
            unreadBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            unreadBadge.setBackgroundResource(R.drawable.bg_bubble);
            unreadBadge.setGravity(Gravity.CENTER);
            unreadBadge.setPadding(AndroidUtilities.dp(5), 0, AndroidUtilities.dp(5), 0);
            unreadBadge.setVisibility(View.GONE);
            frame.addView(unreadBadge, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 18, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 30, 4, 0, 0));
        }
        bottomTabLayout.addView(frame, LayoutHelper.createLinear(0, 56, 1f));
    }

    /** Shows the tab's screen in place of the whole stack. */
    private void openTab(int id) {
        BaseFragment fragment;
        if (id == R.id.bt_mine) {
            fragment = new MineActivity();
        } else if (id == R.id.bt_contacts) {
            fragment = new HilamgContactsActivity(null);
        } else if (id == R.id.bt_shopping_mall) {
            fragment = new ShoppingMallActivity();
        } else {
            fragment = new HilamgDialogsActivity(null);
        }
        // The tab screen is pushed on top without animation, then screens are removed from index 0
        // until one is left; for example, a stack of login and chats becomes only chats.
        actionBarLayout.presentFragment(fragment, false);
        while (actionBarLayout.fragmentsStack.size() > 1) {
            actionBarLayout.removeFragmentFromStack(0);
        }
        updateBottomTabs();
        // Marks the tapped tab even when updateBottomTabs has just marked chats.
        showIndicator(id);
    }

    /** The tab bar shows under a signed-in user's first screen when it is one of the four tabs. */
    private void updateBottomTabs() {
        BaseFragment last = actionBarLayout.getLastFragment();
        // For example, the chats screen alone on the stack of an activated client gives true;
        // pushing a chat makes the size 2 and hides the bar.
        boolean root = actionBarLayout.fragmentsStack.size() == 1 && UserConfig.getInstance(currentAccount).isClientActivated()
                && (last instanceof DialogsActivity || last instanceof ContactsActivity || last instanceof ShoppingMallActivity || last instanceof MineActivity);
        onBottomTabVisibility(root);
        // Only the chats screen reselects its tab here; the other tab screens get their mark from
        // openTab.
        if (root && last instanceof DialogsActivity) {
            showIndicator(R.id.bt_chats);
        }
    }

    public ActionBarLayout getActionBarLayout() {
        return actionBarLayout;
    }

    @Override
    protected void onResume() {
        super.onResume();
        actionBarLayout.onResume();
        passcodeView.onResume();
        // Locks again after the auto-lock delay in the background (0: no auto-lock).
        if (pausedAt != 0 && SharedConfig.autoLockIn != 0 && SystemClock.elapsedRealtime() - pausedAt >= SharedConfig.autoLockIn * 1000L) {
            // autoLockIn is in seconds, hence the factor of 1000 against milliseconds; with 60, a
            // pause of a minute or more locks again, but only if a code exists.
            SharedConfig.appLocked = SharedConfig.passcodeHash.length() > 0;
        }
        // Cleared so that a later resume without a pause does not measure from an old time.
        pausedAt = 0;
        showPasscodeIfLocked();
    }

    @Override
    protected void onPause() {
        super.onPause();
        actionBarLayout.onPause();
        passcodeView.onPause();
        // elapsedRealtime keeps counting during deep sleep and ignores wall clock changes, so the
        // time away is measured in full.
        pausedAt = SystemClock.elapsedRealtime();
    }

    @Override
    public void onBackPressed() {
        // Back on the lock screen closes the activity instead of reaching the screens beneath it.
        if (passcodeView.getVisibility() == View.VISIBLE) {
            finish();
            return;
        }
        actionBarLayout.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the stack so that its fragments can receive it.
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
            // Child 0 of each frame is the tab's TextView; the chats badge is child 1 and is never
            // marked.
            View tab = ((ViewGroup) bottomTabLayout.getChildAt(i)).getChildAt(0);
            tab.setSelected(tab.getId() == tabId);
        }
    }

    @Override
    public void setUnReadCount(int count) {
        // The badge exists only on the chats tab, created in addTab; a count of zero or less hides
        // it.
        unreadBadge.setText(String.valueOf(count));
        unreadBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
