/*
 * Drives the lock-code settings screen and the passcode overlay of LaunchActivity through real
 * clicks under Robolectric, and checks the results in SharedConfig's static fields.
 * openLockScreenSettings must run first in each test. It signs in, builds the activity, opens
 * LockPwdActivity and stores the activity in the field that view, click and dot read. type and
 * locked take the activity to act on, so the restart case can work on a second LaunchActivity
 * while SharedConfig keeps its values across both.
 */
package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.vellalix.hilamg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.telegram.AppHarness;
import org.telegram.messenger.SharedConfig;
import org.telegram.ui.Components.CommonItemView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockCodeTest {

    /**
     * Indexed by digit value: type maps a character c to DIGITS[c - '0'], so '7' presses
     * R.id.llSeven, and any character outside '0'..'9' indexes outside the array.
     */
    private static final int[] DIGITS = {R.id.llZero, R.id.llOne, R.id.llTwo, R.id.llThree, R.id.llFour, R.id.llFive, R.id.llSix, R.id.llSeven, R.id.llEight, R.id.llNine};
    private LaunchActivity activity;

    /** A signed-in app on the lock-code screen, opened from the me page. */
    private ActivityController<LaunchActivity> openLockScreenSettings() throws Exception {
        AppHarness.signIn();
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.bt_mine).performClick();
        click(R.id.mine_lock_pwd);
        assertTrue(activity.getActionBarLayout().getLastFragment() instanceof LockPwdActivity);
        return controller;
    }

    /**
     * Looks the id up in the top fragment's view, so after a navigation it finds the views of the
     * screen just opened rather than those of the one below.
     */
    private View view(int id) {
        return activity.getActionBarLayout().getLastFragment().getFragmentView().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // Runs the work the click posted, such as fragment transitions, before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private void type(LaunchActivity on, String code) {
        for (char c : code.toCharArray()) {
            // Presses go straight to the overlay with no looper idling, and the checks after each
            // type call expect every press to take effect at once.
            on.passcodeView.findViewById(DIGITS[c - '0']).performClick();
        }
    }

    private boolean locked(LaunchActivity on) {
        return on.passcodeView.getVisibility() == View.VISIBLE;
    }

    private View dot(int index) {
        // As these tests read it, dot n of the indicator is selected once n+1 digits of the
        // current entry are in.
        return ((ViewGroup) activity.passcodeView.findViewById(R.id.llIndicator)).getChildAt(index);
    }

    private CommonItemView row(int id) {
        return (CommonItemView) view(id);
    }

    @Test
    public void lockCodeSettingsSurviveRestartAndLockScreenAsksForCode() throws Exception {
        openLockScreenSettings();
        click(R.id.item_lock_switch);
        assertTrue(locked(activity));
        // a cancelled entry must not stay in the next one, nor its dots
        type(activity, "12");
        activity.passcodeView.findViewById(R.id.tv_cancel).performClick();
        assertFalse(locked(activity));
        click(R.id.item_lock_switch);
        // Only "12" was typed before the cancel, so a selected second dot here would mean the old
        // entry was carried over.
        assertFalse(dot(1).isSelected());
        // The new code is typed twice, once to set it and once to confirm it; only then does the
        // overlay close and checkPasscode accept it.
        type(activity, "1234");
        type(activity, "1234");
        assertFalse(locked(activity));
        assertTrue(SharedConfig.checkPasscode("1234"));
        assertTrue(row(R.id.item_lock_switch).isSwitchChecked());
        assertEquals(View.VISIBLE, view(R.id.item_auto_lock).getVisibility());

        // Fingerprint unlock comes on with a new code, and one click turns it off both in
        // SharedConfig and on the row.
        assertTrue(row(R.id.item_fingerprint_lock).isSwitchChecked());
        click(R.id.item_fingerprint_lock);
        assertFalse(SharedConfig.useFingerprint);
        assertFalse(row(R.id.item_fingerprint_lock).isSwitchChecked());
        click(R.id.item_auto_lock);
        // The five-minute choice is stored in seconds: 5 × 60 = 300.
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_five_min).performClick();
        assertEquals(300, SharedConfig.autoLockIn);
        assertEquals("If away for 5 minutes", row(R.id.item_auto_lock).getTvRight().getText().toString());

        click(R.id.item_modify_lock);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.custom_pwd)).setText("12");
        // A two-digit code is refused and the dialog stays open; the four-digit one below closes
        // it and replaces 1234.
        input.findViewById(R.id.tv_confirm).performClick();
        assertTrue(input.isShowing());
        ((EditText) input.findViewById(R.id.custom_pwd)).setText("5678");
        input.findViewById(R.id.tv_confirm).performClick();
        assertFalse(input.isShowing());
        assertTrue(SharedConfig.checkPasscode("5678"));

        // restart: the settings come back from storage, and the lock screen asks for the code
        SharedConfig.passcodeHash = "";
        // With the fields overwritten in memory, the 300 and the false fingerprint flag read after
        // loadConfig can only have come from storage.
        SharedConfig.autoLockIn = 0;
        SharedConfig.useFingerprint = true;
        SharedConfig.loadConfig();
        assertEquals(300, SharedConfig.autoLockIn);
        assertFalse(SharedConfig.useFingerprint);
        // A fresh activity starts behind the overlay because a code is stored; the old code 1234
        // is refused and 5678 unlocks it.
        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(locked(again));
        type(again, "1234");
        assertTrue(locked(again));
        type(again, "5678");
        assertFalse(locked(again));
        assertFalse(SharedConfig.appLocked);

        // the fingerprint switch shows the stored setting when the screen is opened again
        activity = again;
        again.findViewById(R.id.bt_mine).performClick();
        click(R.id.mine_lock_pwd);
        assertFalse(row(R.id.item_fingerprint_lock).isSwitchChecked());
        click(R.id.item_fingerprint_lock);
        // Leaving and reopening the screen rebuilds the row, which must then show the switch
        // turned back on by the click above.
        again.getActionBarLayout().onBackPressed();
        click(R.id.mine_lock_pwd);
        assertTrue(row(R.id.item_fingerprint_lock).isSwitchChecked());
    }

    @Test
    public void lockoutRunsItsFullTimeWhileKeysArePressed() throws Exception {
        openLockScreenSettings();
        click(R.id.item_lock_switch);
        type(activity, "1234");
        type(activity, "1234");
        // With a code set, the switch opens the overlay again, and here it is used only to test
        // the lockout.
        click(R.id.item_lock_switch);
        assertTrue(locked(activity));
        // A 10-second lockout starting now. The presses at 3, 6 and 9 seconds must all be ignored,
        // which leaves the first dot clear. The press at 11 seconds, past the 10, is taken.
        SharedConfig.passcodeRetryInMs = 10000;
        SharedConfig.lastUptimeMillis = SystemClock.elapsedRealtime();
        for (int i = 0; i < 3; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
            type(activity, "1");
        }
        assertFalse(dot(0).isSelected());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        type(activity, "1");
        assertTrue(dot(0).isSelected());
    }

    @Test
    public void autoLockAfterDelayInBackgroundThenTurnOff() throws Exception {
        ActivityController<LaunchActivity> controller = openLockScreenSettings();
        click(R.id.item_lock_switch);
        type(activity, "2580");
        type(activity, "2580");
        click(R.id.item_auto_lock);
        // One minute is stored as 60 seconds.
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_one_min).performClick();
        assertEquals(60, SharedConfig.autoLockIn);

        controller.pause();
        // Thirty seconds in the background is under the 60-second limit, so resuming leaves the
        // app open; the 61 seconds below pass it, so that resume locks.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        controller.resume();
        assertFalse(locked(activity));
        controller.pause();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        controller.resume();
        assertTrue(locked(activity));
        type(activity, "2580");
        assertFalse(locked(activity));

        // Turning the lock off needs the current code; once it is given, the hash is emptied and
        // the auto-lock row is hidden.
        click(R.id.item_lock_switch);
        assertTrue(locked(activity));
        type(activity, "2580");
        assertEquals("", SharedConfig.passcodeHash);
        assertFalse(row(R.id.item_lock_switch).isSwitchChecked());
        assertEquals(View.GONE, view(R.id.item_auto_lock).getVisibility());
    }
}
