/*
 * Settings screen for the app lock passcode: it turns the lock on or off, sets a new passcode,
 * toggles fingerprint unlock and picks the auto-lock delay. All of that state lives in static
 * SharedConfig fields, and the screen keeps no copy of it. updateData re-reads those fields into
 * the switches and labels on resume and after each change. Turning the lock on or off goes through
 * the passcode view owned by LaunchActivity, and an anonymous delegate receives the accepted
 * result. After a passcode change the fragment posts didSetPasscode, and instances built with type
 * 0 listen for it and refresh themselves.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;
import com.umeng.analytics.MobclickAgent;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.CommonItemView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.NewPasscodeView;
import org.telegram.ui.Components.dialog.InputViewDialog;
import org.telegram.ui.Components.dialog.TimeSelectDialog;

public class LockPwdActivity extends BaseFragment implements View.OnClickListener, NotificationCenter.NotificationCenterDelegate {

    private CommonItemView mItemLockSwitch;
    private CommonItemView mItemModifyLock;
    private CommonItemView mItemFingerprintLock;
    private CommonItemView mItemAutoLock;
    private TextView mTvBottomMsg;
    /**
     * Only the value 0 has an effect in this class: it makes the fragment subscribe to
     * didSetPasscode for its whole lifetime. Any other value skips the subscription.
     */
    private int type;

    public LockPwdActivity(int type) {
        this.type = type;
    }

    @Override
    public boolean onFragmentCreate() {
        // The observer is added here and removed in onFragmentDestroy under the same type check,
        // so adding and removing always happen together.
        if (type == 0) {
            NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.didSetPasscode);
        }
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (type == 0) {
            NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.didSetPasscode);
        }
        // The passcode view belongs to the activity and may still hold a delegate created by this
        // fragment. Clearing it stops a later acceptance from calling updateData on a destroyed
        // fragment's views. The cast assumes the parent is a LaunchActivity.
        NewPasscodeView passcodeView = ((LaunchActivity) getParentActivity()).passcodeView;
        if (passcodeView != null) {
            passcodeView.setDelegate(null);
        }
    }
    private void showPasscodeView(int type,NewPasscodeView.PasscodeViewDelegate delegate) {
        LaunchActivity launchActivity = (LaunchActivity) getParentActivity();
        // The delegate must be set before onShow so that an accepted entry reports back to this
        // caller and not to an earlier delegate. This class passes mode 2 when a passcode exists
        // and mode 1 when none does.
        launchActivity.passcodeView.setDelegate(delegate);
        launchActivity.passcodeView.onShow(type);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("LockCode", R.string.LockCode));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        fragmentView = new FrameLayout(context);
        FrameLayout mainLayout = (FrameLayout) fragmentView;
        // The layout is inflated with no root, so its size comes from the MATCH_PARENT frame
        // params added on the next line.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_lock_pwd, null);
        mainLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    private void updateData() {
        // An empty passcodeHash means no lock is set, and any non-empty hash counts as enabled.
        // The same test controls whether the auto-lock row is visible below.
        mItemLockSwitch.getMySwitch().setChecked(SharedConfig.passcodeHash.length() > 0);
        mItemFingerprintLock.getMySwitch().setChecked(SharedConfig.useFingerprint);
        int autoLockIn = SharedConfig.autoLockIn;
        String value = "";
        if (autoLockIn == 0) {
            value = LocaleController.formatString("AutoLockDisabled", R.string.AutoLockDisabled);
        } else {
            // autoLockIn is in seconds. Below one hour it shows whole minutes using integer
            // division, so 300 gives 5 Minutes and 90 gives 1. Below a day, hours are rounded up,
            // so 18000 gives 5 Hours and 5400 gives 2. Larger values show days, also rounded up.
            if (autoLockIn < 60 * 60) {
                value = LocaleController.formatString("AutoLockInTime", R.string.AutoLockInTime, LocaleController.formatPluralString("Minutes", autoLockIn / 60));
            } else if (autoLockIn < 60 * 60 * 24) {
                value = LocaleController.formatString("AutoLockInTime", R.string.AutoLockInTime, LocaleController.formatPluralString("Hours", (int) Math.ceil(autoLockIn / 60.0f / 60)));
            } else {
                value = LocaleController.formatString("AutoLockInTime", R.string.AutoLockInTime, LocaleController.formatPluralString("Days", (int) Math.ceil(autoLockIn / 60.0f / 60 / 24)));
            }
        }
        mItemAutoLock.getTvRight().setText(value);
        // The auto-lock row and its footer text only matter when a lock is set, so they are hidden
        // while the hash is empty.
        if (SharedConfig.passcodeHash.length() > 0) {
            mItemAutoLock.setVisibility(View.VISIBLE);
            mTvBottomMsg.setVisibility(View.VISIBLE);
        } else {
            mItemAutoLock.setVisibility(View.GONE);
            mTvBottomMsg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume picks up changes made while this fragment was covered, for example
        // by the passcode view.
        updateData();
    }

    private void initView(View view) {
        mItemLockSwitch = view.findViewById(R.id.item_lock_switch);
        mItemLockSwitch.setLeftText(LocaleController.getString("LockCode", R.string.LockCode));
        mItemModifyLock = view.findViewById(R.id.item_modify_lock);
        mItemModifyLock.setLeftText(LocaleController.getString("UpdateLockCode", R.string.UpdateLockCode));
        mItemFingerprintLock = view.findViewById(R.id.item_fingerprint_lock);
        mItemFingerprintLock.setLeftText(LocaleController.getString("UnlockFingerprint", R.string.UnlockFingerprint));
        mItemAutoLock = view.findViewById(R.id.item_auto_lock);
        mItemAutoLock.setLeftText(LocaleController.getString("AutoLock", R.string.AutoLock));
        TextView tvLockHint = view.findViewById(R.id.tv_lock_hint);
        tvLockHint.setText(LocaleController.getString("LockHint", R.string.LockHint));
        mTvBottomMsg = view.findViewById(R.id.tv_bottom_msg);
        mTvBottomMsg.setText(LocaleController.getString("LockHint2", R.string.LockHint2));

        // All four rows share onClick, which picks the action by view id.
        mItemLockSwitch.setOnClickListener(this);
        mItemModifyLock.setOnClickListener(this);
        mItemFingerprintLock.setOnClickListener(this);
        mItemAutoLock.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_lock_switch:
                // A stored hash means the lock is on, so this tap turns it off once the passcode
                // view accepts. Otherwise the tap starts setting a passcode.
                if (SharedConfig.passcodeHash.length() != 0) {
                    showPasscodeView(2, new NewPasscodeView.PasscodeViewDelegate() {
                        @Override
                        public void didAcceptedPassword() {
                            MobclickAgent.onEvent(ApplicationLoader.applicationContext, "lock");
                            // Clearing the hash turns the lock off, and appLocked is reset so the
                            // app is not left locked. saveConfig persists both values before
                            // listeners are notified.
                            SharedConfig.passcodeHash = "";
                            SharedConfig.appLocked = false;
                            SharedConfig.saveConfig();
                            updateData();
                            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.didSetPasscode);
                        }
                    });
                } else {
                    showPasscodeView(1, new NewPasscodeView.PasscodeViewDelegate() {
                        @Override
                        public void didAcceptedPassword() {
                            // This callback writes no config itself. It only refreshes the rows
                            // and notifies other listeners.
                            updateData();
                            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.didSetPasscode);
                        }
                    });
                }
                break;
            case R.id.item_modify_lock:
                final InputViewDialog inputViewDialog = new InputViewDialog(getParentActivity());
                inputViewDialog.show();
                inputViewDialog.setConfirmListener(new InputViewDialog.InputViewListener() {
                    @Override
                    public void onCancelClick() {

                    }

                    @Override
                    public void onConfirmClick(String text) {
                        try {
                            // Each new passcode gets a fresh random 16-byte salt, which is kept
                            // next to the hash, so the same passcode gives a different hash each
                            // time it is set.
                            SharedConfig.passcodeSalt = new byte[16];
                            Utilities.random.nextBytes(SharedConfig.passcodeSalt);
                            byte[] passcodeBytes = text.getBytes("UTF-8");
                            // salt + passcode + salt
                            byte[] bytes = new byte[32 + passcodeBytes.length];
                            // For a 4-byte passcode the buffer is 36 bytes: the salt at 0 to 15,
                            // the passcode at 16 to 19, and the salt again at 20 to 35.
                            System.arraycopy(SharedConfig.passcodeSalt, 0, bytes, 0, 16);
                            System.arraycopy(passcodeBytes, 0, bytes, 16, passcodeBytes.length);
                            System.arraycopy(SharedConfig.passcodeSalt, 0, bytes, passcodeBytes.length + 16, 16);
                            // The stored value is the hex text of the SHA-256 digest of that
                            // buffer. The length checks elsewhere in this class test this string.
                            SharedConfig.passcodeHash = Utilities.bytesToHex(Utilities.computeSHA256(bytes, 0, bytes.length));
                            // The dialog is dismissed only on success. If encoding or hashing
                            // throws, the error is logged and the dialog stays open.
                            inputViewDialog.dismiss();
                        } catch (Exception e) {
                            FileLog.e(e);
                        }
                        // Saving, refreshing and notifying run after the try block, whether or not
                        // hashing succeeded.
                        SharedConfig.saveConfig();
                        updateData();
                        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.didSetPasscode);
                    }
                });
                break;
            case R.id.item_fingerprint_lock:
                // The flag is flipped in memory and saved through the current account's
                // UserConfig. The switch then follows it through updateData.
                SharedConfig.useFingerprint = !SharedConfig.useFingerprint;
                UserConfig.getInstance(currentAccount).saveConfig(false);
                updateData();
                break;
            case R.id.item_auto_lock:
                final TimeSelectDialog timeSelectDialog = new TimeSelectDialog(getParentActivity());
                timeSelectDialog.show();
                // Preselects the dialog row that matches the stored value. A value outside these
                // five leaves no row selected by this code.
                int autoLockIn = SharedConfig.autoLockIn;
                if (autoLockIn == 0) {
                    timeSelectDialog.setClickItem(0);
                } else if (autoLockIn == 60) {
                    timeSelectDialog.setClickItem(1);
                } else if (autoLockIn == 300) {
                    timeSelectDialog.setClickItem(2);
                } else if (autoLockIn == 3600) {
                    timeSelectDialog.setClickItem(3);
                } else if (autoLockIn == 18000) {
                    timeSelectDialog.setClickItem(4);
                }
                timeSelectDialog.setonSelectListener(which -> {
                    // Row index maps to seconds: 0 is off, 1 is one minute, 2 five minutes, 3 one
                    // hour and 4 five hours. These must match the preselect values above (0, 60,
                    // 300, 3600, 18000). An unknown index leaves the value unchanged, but it is
                    // still saved.
                    if (which == 0) {
                        SharedConfig.autoLockIn = 0;
                    } else if (which == 1) {
                        SharedConfig.autoLockIn = 60;
                    } else if (which == 2) {
                        SharedConfig.autoLockIn = 60 * 5;
                    } else if (which == 3) {
                        SharedConfig.autoLockIn = 60 * 60;
                    } else if (which == 4) {
                        SharedConfig.autoLockIn = 60 * 60 * 5;
                    }
                    UserConfig.getInstance(currentAccount).saveConfig(false);
                    timeSelectDialog.dismiss();
                    updateData();
                });
                break;
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Only instances that subscribed, those with type 0, refresh on this event.
        if (id == NotificationCenter.didSetPasscode && type == 0) {
            updateData();
        }
    }
}
