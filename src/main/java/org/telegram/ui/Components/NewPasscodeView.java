/*
 * A full-screen pad for a four-digit passcode with three modes chosen by onShow: first setup,
 * changing the passcode and verifying it. Each digit tap adds to mPasscode and lights the next dot
 * in llIndicator, and the fourth digit triggers the check. In verify mode the code is matched
 * through SharedConfig.checkPasscode and the delegate is told on success. In the other modes the
 * code must be typed twice, and a matching pair is stored in SharedConfig as a salted SHA-256
 * hash. A retry delay kept in SharedConfig counts down against elapsed time, and while it runs,
 * taps only shake the prompt.
 */
package org.telegram.ui.Components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.Utilities;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.ui.LaunchActivity;

public class NewPasscodeView extends FrameLayout implements View.OnClickListener {

    /**
     * A key's position in this array is the digit it adds, so llZero must stay first and llNine
     * last.
     */
    private static final int sIdArray[] = {
            R.id.llZero, R.id.llOne, R.id.llTwo, R.id.llThree, R.id.llFour, R.id.llFive, R.id.llSix, R.id.llSeven, R.id.llEight, R.id.llNine};

    /**
     * Index of the last lit dot, one less than the number of digits entered: -1 when empty and 3
     * once four are in, at which point the entry is checked.
     */
    private int mInputIndex = -1;
    private String mPasscode = "";


    // 0: first setup (skippable), 1: modify (cancellable), 2: verify
    private int mShowType = 2;
    private LinearLayout llIndicator;
    private TextView tvCancel;
    private TextView tvInfo;
    private TextView tvSkip;
    private TextView tvTips;
    /**
     * The whole seconds last shown in the lockout message, so the text is rewritten only when that
     * count changes.
     */
    private int lastValue;
    /**
     * The first of the two entries in setup and change modes. Empty or null means the next
     * complete entry counts as the first.
     */
    private String firstInputPasscode;
    private PasscodeViewDelegate mDelegate;

    public void setDelegate(PasscodeViewDelegate delegate) {
        mDelegate = delegate;
    }


    public interface PasscodeViewDelegate {
        void didAcceptedPassword();
    }

    public NewPasscodeView(Context context) {
        super(context);
        init(context);
    }

    public NewPasscodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewPasscodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NewPasscodeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is added as the only child of this frame, and every later findViewById
        // searches it.
        addView(inflater.inflate(R.layout.view_passcode, null, false));

        for (int i = 0; i < sIdArray.length; i++) {
            findViewById(sIdArray[i]).setOnClickListener(this);
        }

        llIndicator = findViewById(R.id.llIndicator);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        tvInfo = findViewById(R.id.tv_info);
        tvSkip = findViewById(R.id.tv_skip);
        tvTips = findViewById(R.id.tv_tips);
        tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setVisibility(INVISIBLE);
        tvSkip.setVisibility(INVISIBLE);
        tvTips.setVisibility(INVISIBLE);
        tvInfo.setText(LocaleController.getString("PleaseInputHilamgPasscode", R.string.PleaseInputHilamgPasscode));
        // The container gets a listener that onClick ignores; because it is clickable, it takes
        // touches that would otherwise reach views behind the pad.
        findViewById(R.id.ll_passcode).setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvSkip.setOnClickListener(this);
    }

    public void onResume() {
        checkRetryTextView();
    }

    public void onPause() {

    }

    /**
     * Type 0 shows skip, type 1 shows cancel, and any other value is treated as verify with
     * neither. The tips line appears in both setting modes. The context must be a LaunchActivity,
     * or the cast below throws.
     */
    public void onShow(int type) {
        mShowType = type;
        if (type == 0) {
            tvCancel.setVisibility(INVISIBLE);
            tvSkip.setVisibility(VISIBLE);
            tvTips.setVisibility(VISIBLE);
            tvInfo.setText(LocaleController.getString("PleaseInputPasscode", R.string.PleaseInputPasscode));
        } else if (type == 1) {
            tvCancel.setVisibility(VISIBLE);
            tvSkip.setVisibility(INVISIBLE);
            tvTips.setVisibility(VISIBLE);
            tvInfo.setText(LocaleController.getString("PleaseInputPasscode", R.string.PleaseInputPasscode));
        } else {
            tvCancel.setVisibility(INVISIBLE);
            tvSkip.setVisibility(INVISIBLE);
            tvTips.setVisibility(INVISIBLE);
            tvInfo.setText(LocaleController.getString("PleaseInputHilamgPasscode", R.string.PleaseInputHilamgPasscode));
        }
        View currentFocusView = ((LaunchActivity) getContext()).getCurrentFocus();
        if (currentFocusView != null) {
            currentFocusView.clearFocus();
            // The view that had the focus still holds the window token the keyboard belongs to.
            hideKeyboard(currentFocusView);
        }
        // Resets opacity and vertical offset so the pad appears fully in place, whatever they were
        // set to before.
        setAlpha(1.0f);
        setTranslationY(0.0f);
        setVisibility(VISIBLE);
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            try {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard only when the input method manager reports itself active; any
                // exception is printed and swallowed.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } else {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isMatchPasscode() {
        return SharedConfig.checkPasscode(mPasscode);
    }

    /**
     * A fresh 16-byte random salt is drawn on every save, so the same passcode gives a different
     * hash each time.
     */
    private void savePasscode() {
        try {
            SharedConfig.badPasscodeTries = 0;
            SharedConfig.passcodeSalt = new byte[16];
            Utilities.random.nextBytes(SharedConfig.passcodeSalt);
            byte[] passcodeBytes = mPasscode.getBytes("UTF-8");
            // salt + passcode + salt
            byte[] bytes = new byte[32 + passcodeBytes.length];
            System.arraycopy(SharedConfig.passcodeSalt, 0, bytes, 0, 16);
            System.arraycopy(passcodeBytes, 0, bytes, 16, passcodeBytes.length);
            System.arraycopy(SharedConfig.passcodeSalt, 0, bytes, passcodeBytes.length + 16, 16);
            SharedConfig.passcodeHash = Utilities.bytesToHex(Utilities.computeSHA256(bytes, 0, bytes.length));
        } catch (Exception e) {
            FileLog.e(e);
        }
        // This runs even if hashing threw, so the config is saved and the passcode-set
        // notification is posted either way.
        SharedConfig.saveConfig();
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.didSetPasscode);
    }

    private void inputPasscodeError() {
        tvInfo.setText(LocaleController.getString("TwiceInputNotSame", R.string.TwiceInputNotSame));
        shakeTextView(tvInfo, -5.0f, 0);
    }


    @Override
    public void onClick(View v) {

        int vID = v.getId();
        if (vID == R.id.ll_passcode) {
            return;
        }
        // Skip and cancel clear the input and its dots and drop the delegate, so it is not told and
        // must be set again before the next show.
        if (vID == R.id.tv_skip || vID == R.id.tv_cancel) {
            this.mInputIndex = -1;
            this.firstInputPasscode = null;
            mPasscode = "";
            mDelegate = null;
            for (int i = 0; i < llIndicator.getChildCount(); i++) {
                llIndicator.getChildAt(i).setSelected(false);
            }
            setVisibility(INVISIBLE);
            if (mShowType == 0) {
                ToastUtil.show(LocaleController.getString("SetPasscodeLater", R.string.SetPasscodeLater));
            }
            if (vID == R.id.tv_skip) {
                MobclickAgent.onEvent(ApplicationLoader.applicationContext, "zhuce_first");
            }
            return;
        }

        long uptime = SystemClock.elapsedRealtime();
        // The delay is reduced by the real time passed since the last check, and never drops below
        // zero. For example, with 5000 ms left, the last check at 1000 and now at 3000, 3000 ms
        // remain. When the clock reads no later than the stored time, nothing is subtracted.
        if (uptime > SharedConfig.lastUptimeMillis) {
            SharedConfig.passcodeRetryInMs -= uptime - SharedConfig.lastUptimeMillis;
            if (SharedConfig.passcodeRetryInMs < 0) {
                SharedConfig.passcodeRetryInMs = 0;
            }
            SharedConfig.lastUptimeMillis = uptime;
        }
        // While a delay remains, every key, delete included, only shakes the prompt and records
        // nothing.
        if (SharedConfig.passcodeRetryInMs > 0) {
            shakeTextView(tvInfo, 5f, 0);
            return;
        }
        View indicatorView;
        if (vID != R.id.tv_delete) {
            // A digit moves to the next dot first, so from -1 the first digit lights dot 0.
            ++mInputIndex;
            indicatorView = llIndicator.getChildAt(mInputIndex);
            indicatorView.setSelected(true);

            for (int i = 0; i < sIdArray.length; i++) {
                if (sIdArray[i] == vID) {
                    mPasscode += String.valueOf(i);
                    break;
                }
            }

        } else {

            indicatorView = null;
            // Delete on an empty entry leaves indicatorView null, so no dot animates.
            if (mInputIndex >= 0) {
                indicatorView = llIndicator.getChildAt(mInputIndex);
                indicatorView.setSelected(false);
                --mInputIndex;
            }

            // Once the index is back at -1, the string is cleared outright instead of trimmed.
            if (mInputIndex < 0) {
                mPasscode = "";
            } else {
                mPasscode = mPasscode.substring(0, mPasscode.length() - 1);
            }
        }

        if (mInputIndex == 3) {
            // In verify mode, a match hides the pad and tells the delegate. A miss vibrates,
            // shakes the prompt and refreshes the lockout text.
            if (mShowType == 2) {
                if (isMatchPasscode()) {
                    tvInfo.setText(LocaleController.getString("PleaseInputPasscode", R.string.PleaseInputPasscode));
                    setVisibility(GONE);
                    if (mShowType == 2) {
                        if (mDelegate != null) {
                            mDelegate.didAcceptedPassword();
                        }
                    }
                } else {
                    if (SharedConfig.passcodeRetryInMs > 0) {
                        checkRetryTextView();
                    }
                    onPasscodeError();
                    shakeTextView(tvInfo, 5f, 0);
                    checkRetryTextView();
                }
            } else {
                // In setup and change modes, the first complete entry is stored and the user is
                // asked again. The second entry either saves and hides the pad or shows the
                // mismatch message. Either way firstInputPasscode is cleared, so after a mismatch
                // both entries start over.
                if (TextUtils.isEmpty(firstInputPasscode)) {
                    firstInputPasscode = mPasscode;
                    tvInfo.setText(LocaleController.getString("PleaseInputPasscodeAgain", R.string.PleaseInputPasscodeAgain));
                } else {
                    if (firstInputPasscode.equals(mPasscode)) {
                        savePasscode();
                        if (mDelegate != null) {
                            mDelegate.didAcceptedPassword();
                        }
                        setVisibility(GONE);
                    } else {
                        inputPasscodeError();
                    }
                    firstInputPasscode = null;
                }
            }
            // After any complete entry, all dots are unlit and replay their pop-in, and the input
            // resets for the next try.
            for (int i = 0; i < llIndicator.getChildCount(); i++) {
                View childView = llIndicator.getChildAt(i);
                childView.setSelected(false);
                shakeIndicatorView(childView);
            }
            mInputIndex = -1;
            mPasscode = "";
        } else {
            // Otherwise only the dot just lit or unlit plays the animation.
            if (indicatorView != null) {
                shakeIndicatorView(indicatorView);
            }
        }
    }


    /**
     * The dot grows and fades in from nothing to full size and opacity over 150 ms.
     */
    private void shakeIndicatorView(View target) {
        List<Animator> animatorList = new ArrayList<>();
        animatorList.add(ObjectAnimator.ofFloat(target, "scaleX", 0.0f, 1f));
        animatorList.add(ObjectAnimator.ofFloat(target, "scaleY", 0.0f, 1f));
        animatorList.add(ObjectAnimator.ofFloat(target, "alpha", 0.0f, 1f));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(150);
        animatorSet.playTogether(animatorList);
        animatorSet.start();
    }

    /**
     * Unlike the check in onClick, this always stores the current time and saves the config, even
     * when nothing was subtracted.
     */
    private void checkRetryTextView() {
        long uptime = SystemClock.elapsedRealtime();
        if (uptime > SharedConfig.lastUptimeMillis) {
            SharedConfig.passcodeRetryInMs -= uptime - SharedConfig.lastUptimeMillis;
            if (SharedConfig.passcodeRetryInMs < 0) {
                SharedConfig.passcodeRetryInMs = 0;
            }
        }
        SharedConfig.lastUptimeMillis = uptime;
        SharedConfig.saveConfig();

        if (SharedConfig.passcodeRetryInMs > 0) {
            double value = SharedConfig.passcodeRetryInMs / 1000.0;
            // Seconds are rounded up, with a minimum of 1: 2300 ms shows 3 seconds and 400 ms
            // shows 1.
            int time = Math.max(1, (int) Math.ceil(value));
            if (time != lastValue) {
                tvInfo.setText(LocaleController.formatString("TooManyTries", R.string.TooManyTries, LocaleController.formatPluralString("Seconds", time)));
                lastValue = time;
            }
        }
    }

    private void onPasscodeError() {
        // A 200 ms vibration, skipped when no vibrator service is returned.
        Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            v.vibrate(200);
        }
        shakeTextView(tvInfo, 5, 0);
    }

    /**
     * Recursive shake: num runs 0 to 5, giving six 50 ms moves that alternate between +x and -x
     * dp; num 6 moves it back to 0 and num 7 stops it.
     */
    private void shakeTextView(final View view, final float x, final int num) {
        if (num > 6) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // Only the end value is given, so each step runs from wherever the view is now to x dp.
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "translationX", AndroidUtilities.dp(x)));
        animatorSet.setDuration(50);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                shakeTextView(view, num == 5 ? 0 : -x, num + 1);
            }
        });
        animatorSet.start();
    }
}
