/*
 * Builds a registration form with account, password and nickname inputs, a consent toggle tied to
 * a protocol link, and actions to submit or go back. While the fragment is resumed, a background
 * HandlerThread looks up the device's public IP. It stores the result in a volatile field that the
 * UI thread reads when the request is built. Submitting runs local validation, then sends a
 * register request. On success the same credentials go out as a sign-in request, whose
 * authorization resets this account's config and storage for the new user before moving to a
 * phone-binding or dialogs screen.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellalix.hilamg.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;
import org.telegram.advert.AdvertHelper;
import org.telegram.common.ErrorHandler;
import org.telegram.common.utils.DigestUtils;
import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.SimpleTextView;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/**
 * Fragment that owns the form views; createView must have run before register, because register
 * reads the EditText fields that createView assigns.
 */
public class HilamgRegisterActivity extends BaseFragment {

    /**
     * Account input, assigned in createView and read by register. A label local in createView
     * reuses this name, but only inside its own brace block.
     */
    private EditText accountText;

    /**
     * Password input, capped at 20 typed characters by its LengthFilter; the eye icon beside it
     * swaps its transformation method.
     */
    private EditText passwordText;

    /**
     * Nickname input, capped at 50 characters; register sends it without any check, so it may be
     * empty.
     */
    private EditText nicknameText;

    /**
     * Consent flag flipped by the circle icon next to the protocol text; register stops with a
     * toast while it is false.
     */
    private boolean hasAgreeProtocol = false;

    /**
     * Handler bound to the worker thread started in onResume; null before the first resume and
     * again after onFragmentDestroy.
     */
    private Handler mWorkHandler;

    /**
     * Public IP from the latest lookup. It is written on the worker thread and read on the UI
     * thread in register, hence volatile. It stays null until a lookup succeeds.
     */
    private volatile String ip;

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setCastShadows(false);
        actionBar.setVisibility(View.VISIBLE);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only item id -1, the back button set above, is handled; it closes this fragment
                // and other ids are ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // The scroll view becomes fragmentView, the root returned at the end, and every row is
        // added to the single vertical LinearLayout inside it.
        ScrollView scrollView = new ScrollView(context);
        fragmentView = scrollView;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout);
        {
            SimpleTextView titleText = new SimpleTextView(context);
            titleText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            titleText.setTextSize(24);
            titleText.setText(LocaleController.getString("Register", R.string.Register));
            linearLayout.addView(titleText, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 16, 30, 0, 0));
        }
        {
            // Each brace block scopes its label variable, so these label locals that reuse field
            // names never touch the input fields assigned in the following blocks.
            SimpleTextView accountText = new SimpleTextView(context);
            accountText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            accountText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            accountText.setTextSize(18);
            accountText.setText(LocaleController.getString("HilamgAccount", R.string.HilamgAccount));
            linearLayout.addView(accountText, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 16, 48, 16, 0));
        }
        {
            // Outside the label block this unqualified name is the field, so this EditText is the
            // one register validates.
            accountText = new EditText(context);
            accountText.setInputType(InputType.TYPE_CLASS_TEXT);
            accountText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            accountText.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
            accountText.setBackgroundDrawable(Theme.createEditTextDrawable(context, false));
            accountText.setPadding(0, 0, 0, 0);
            accountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            accountText.setMaxLines(1);
            accountText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            accountText.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            accountText.setHint(LocaleController.getString("HilamgIdFormat", R.string.HilamgIdFormat));
            linearLayout.addView(accountText, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 36, 16, 8, 16, 0));
        }
        {
            SimpleTextView passwordText = new SimpleTextView(context);
            passwordText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            passwordText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            passwordText.setTextSize(18);
            passwordText.setText(LocaleController.getString("Password", R.string.Password));
            linearLayout.addView(passwordText, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 16, 24, 0, 0));
        }
        {
            FrameLayout frameLayout = new FrameLayout(context);
            linearLayout.addView(frameLayout);
            {
                this.passwordText = new EditText(context);
                this.passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                this.passwordText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
                this.passwordText.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
                this.passwordText.setBackgroundDrawable(Theme.createEditTextDrawable(context, false));
                this.passwordText.setPadding(0, 0, 0, 0);
                this.passwordText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                this.passwordText.setMaxLines(1);
                this.passwordText.setMaxEms(16);
                // Typing is capped at 20 characters here, while register separately requires at
                // least 8, so accepted passwords are 8 to 20 characters long.
                this.passwordText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                this.passwordText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                this.passwordText.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                // The text starts masked; the eye icon added below toggles between this and plain
                // single-line display.
                this.passwordText.setTransformationMethod(new PasswordTransformationMethod());
                this.passwordText.setHint(LocaleController.getString("PasswordFormat", R.string.PasswordFormat));
                frameLayout.addView(this.passwordText, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 36, 16, 8, 16, 0));
            }
            {
                ImageView showPasswordView = new ImageView(context);
                int dp = AndroidUtilities.dp(4);
                showPasswordView.setPadding(dp, dp, dp, dp);
                showPasswordView.setImageResource(R.drawable.ic_invisible);
                // Added to the same FrameLayout with end gravity and a 24dp right margin, so the
                // icon sits over the right edge of the password field.
                frameLayout.addView(showPasswordView, LayoutHelper.createFrame(32, 32, Gravity.END | Gravity.CENTER_VERTICAL, 0, 0, 24, 0));
                showPasswordView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The icon's selected state doubles as the visibility flag: selected means
                        // the password is shown as plain text with the open-eye icon.
                        v.setSelected(!v.isSelected());
                        if (v.isSelected()) {
                            showPasswordView.setImageResource(R.drawable.ic_visible);
                            passwordText.setTransformationMethod(new SingleLineTransformationMethod());
                        } else {
                            showPasswordView.setImageResource(R.drawable.ic_invisible);
                            passwordText.setTransformationMethod(new PasswordTransformationMethod());
                        }
                        // Swapping the transformation method can reset the cursor, so it is moved
                        // back to the end of the current text.
                        passwordText.setSelection(passwordText.getText().length());
                    }
                });
            }
        }
        {
            SimpleTextView nicknameText = new SimpleTextView(context);
            nicknameText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            nicknameText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            nicknameText.setTextSize(18);
            nicknameText.setText(LocaleController.getString("Nickname", R.string.Nickname));
            linearLayout.addView(nicknameText, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 16, 24, 0, 0));
        }
        {
            this.nicknameText = new EditText(context);
            this.nicknameText.setInputType(InputType.TYPE_CLASS_TEXT);
            this.nicknameText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            this.nicknameText.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
            this.nicknameText.setBackgroundDrawable(Theme.createEditTextDrawable(context, false));
            this.nicknameText.setPadding(0, 0, 0, 0);
            this.nicknameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            this.nicknameText.setMaxLines(1);
            this.nicknameText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            this.nicknameText.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            this.nicknameText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            this.nicknameText.setHint(LocaleController.getString("InputNickname", R.string.InputNickname));
            linearLayout.addView(this.nicknameText, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 36, 16, 8, 16, 0));
        }
        {
            TextView registerText = new TextView(context);
            registerText.setText(LocaleController.getString("Confirm", R.string.Confirm));
            registerText.setGravity(Gravity.CENTER);
            registerText.setTextColor(0xffffffff);
            registerText.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            registerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            registerText.setBackgroundDrawable(Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(4), 0xff1da2f1, 0xff0d88d2));
            registerText.setPadding(AndroidUtilities.dp(34), 0, AndroidUtilities.dp(34), 0);
            // Full-width 42dp button with 10dp side margins; its two colours are the normal and
            // pressed fills of the rounded selector.
            linearLayout.addView(registerText, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 42, Gravity.CENTER_HORIZONTAL, 10, 48, 10, 0));
            registerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // All checks and the network chain start from register(), which returns early
                    // with a toast when any input is rejected.
                    register();
                }
            });
        }
        {
            SimpleTextView loginText = new SimpleTextView(context);
            loginText.setText(LocaleController.getString("HasAccountToLogin", R.string.HasAccountToLogin));
            loginText.setGravity(Gravity.CENTER);
            loginText.setTextColor(Theme.getColor(Theme.key_dialogTextBlue2));
            loginText.setTextSize(16);
            linearLayout.addView(loginText, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 24, 0, 0));
            loginText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaves this screen by closing the fragment; nothing typed into the form is
                    // kept.
                    finishFragment();
                }
            });
        }
        {
            LinearLayout linearLayout2 = new LinearLayout(context);
            linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout2.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            linearLayout.addView(linearLayout2, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0, 0, 0));
            {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.ic_circle_gray);
                // 4dp times 4 gives 16dp padding on every side, which enlarges the tap area around
                // the small circle icon.
                int dp = AndroidUtilities.dp(4) * 4;
                imageView.setPadding(dp, dp, dp, dp);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap flips consent and swaps the icon between the grey circle and
                        // the ticked circle, so the icon always mirrors hasAgreeProtocol.
                        hasAgreeProtocol = !hasAgreeProtocol;
                        imageView.setImageResource(hasAgreeProtocol ? R.drawable.ic_circle_tick : R.drawable.ic_circle_gray);
                    }
                });
                linearLayout2.addView(imageView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, 32));
            }
            {
                TextView protocolTextView = new TextView(context);
                protocolTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
                protocolTextView.setGravity(Gravity.CENTER);
                String protocol = LocaleController.getString("HasReadProtocol", R.string.HasReadProtocol);
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(protocol);
                int start = protocol.indexOf("《");
                int end = protocol.indexOf("》");
                stringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                        // Opens the user protocol page in an in-app web view on top of this
                        // fragment, so returning keeps the form and consent state.
                        presentFragment(new WebviewActivity(LocaleController.getString("UserProtocol", R.string.UserProtocol), "http://www.app.example/user.html"));
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Overriding without calling super drops the default link styling, so the
                        // link text gets only this fixed colour and no underline.
                        ds.setColor(Color.parseColor("#02A1DF"));
                        ds.clearShadowLayer();
                    }
                }, start, end + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                protocolTextView.setText(stringBuilder);
                // LinkMovementMethod is what routes touches to the ClickableSpan; without it, taps
                // on the protocol text would not open the page.
                protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
                protocolTextView.setPadding(0, AndroidUtilities.dp(4) * 4, 24, AndroidUtilities.dp(4) * 4);
                protocolTextView.setGravity(Gravity.CENTER_VERTICAL);
                protocolTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                linearLayout2.addView(protocolTextView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, 32));
            }
        }
        return fragmentView;
    }

    @Override
    public void onFragmentDestroy() {
        // quitSafely lets messages that are already due run, then ends the looper so the worker
        // thread can exit. The handler is then nulled so a later onResume would start a new
        // thread.
        super.onFragmentDestroy();
        if (mWorkHandler != null) {
            mWorkHandler.getLooper().quitSafely();
        }
        mWorkHandler = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The worker thread is created once and reused across resumes, but every resume posts
        // another lookup, so ip is refreshed each time the fragment returns.
        if (mWorkHandler == null) {
            HandlerThread handlerThread = new HandlerThread("getIp");
            handlerThread.start();
            mWorkHandler = new Handler(handlerThread.getLooper());
        }
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the network call when the fragment is already finishing, leaving ip at its
                // previous value.
                if (HilamgRegisterActivity.this.isFinishing()) return;
                ip = getMyIp();
            }
        });
    }

    // Looks up the device's public IP address; returns null on any failure.
    private String getMyIp() {
        String result = null;
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            URL url = new URL("https://ip.cn/api/index?ip=&type=0");
            conn = (HttpURLConnection) url.openConnection();
            // Up to 5 seconds to connect and 15 seconds to read. This runs on the worker thread,
            // so a slow endpoint only delays ip and never blocks the UI.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("GET");
            in = conn.getInputStream();
            byte[] buf = new byte[512];
            int bytes = 0;
            // Fills the 512-byte buffer until it is full or read reports end of stream. At most
            // the first 512 bytes of the body are parsed.
            while (bytes < buf.length) {
                int n = in.read(buf, bytes, buf.length - bytes);
                if (n <= 0) {
                    break;
                }
                bytes += n;
            }
            // A body that is not a JSON object throws here; the catch below logs it and result
            // stays null.
            JSONObject jsonObject = new JSONObject(new String(buf, 0, bytes));
            int code = jsonObject.optInt("code");
            int rs = jsonObject.optInt("rs");
            // The IP is taken only when code is 0 and rs is positive. optString yields an empty
            // string if the ip key is absent, and register treats that the same as null.
            if (code == 0 && rs > 0) {
                result = jsonObject.optString("ip");
                return result;
            }
        } catch (Throwable e) {
            // Catching Throwable turns any network, parse or runtime failure into a logged error
            // and a null result.
            FileLog.e(e);
        } finally {
            // The stream is closed and the connection dropped on every path, including the early
            // return above, before the value reaches the caller.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                FileLog.e(e);
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }


    /**
     * Checks run in a fixed order and stop at the first failure with a toast; failures on a field
     * also shake that input so the user sees which one is wrong.
     */
    private void register() {
        String account = accountText.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showShort(LocaleController.getString("AccountCannotBeNull", R.string.AccountCannotBeNull));
            AndroidUtilities.shakeView(accountText, 2, 0);
            return;
        }
        // Length is checked before the pattern so that a short account gets the more specific
        // length message instead of the generic invalid one.
        if (account.length() < 6) {
            ToastUtils.showShort(LocaleController.getString("AccountLengthTooShort", R.string.AccountLengthTooShort));
            AndroidUtilities.shakeView(accountText, 2, 0);
            return;
        }
        // Requires a leading ASCII letter, then 5 to 31 groups of an optional letter, digit or
        // underscore followed by a letter or digit. The account is therefore 6 to 63 characters
        // long, never ends in an underscore and never has two underscores in a row. "alice_1"
        // passes as a, l, i, c, e, _1.
        if (!account.matches("^[a-zA-Z]([a-zA-Z0-9_]?[a-zA-Z0-9]){5,31}$")) {
            ToastUtils.showShort(LocaleController.getString("UsernameInvalid", R.string.UsernameInvalid));
            AndroidUtilities.shakeView(accountText, 2, 0);
            return;
        }
        String password = passwordText.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(LocaleController.getString("RegisterPasswordCannotBeNull", R.string.RegisterPasswordCannotBeNull));
            AndroidUtilities.shakeView(passwordText, 2, 0);
            return;
        }
        if (password.length() < 8) {
            ToastUtils.showShort(LocaleController.getString("PasswordLengthTooShort", R.string.PasswordLengthTooShort));
            AndroidUtilities.shakeView(passwordText, 2, 0);
            return;
        }
        // The lookaheads require at least one digit and one ASCII letter anywhere. The rest needs
        // a letter, digit, underscore or hyphen followed by exactly seven more characters.
        // "abc12345" passes, while "abcdefgh" fails for lack of a digit.
        if (!password.matches("^(?=.*\\d)(?=.*[a-zA-Z]).*[A-Za-z0-9\\w_-]+.{7}$")) {
            ToastUtils.showShort(LocaleController.getString("InvalidPassword", R.string.InvalidPassword));
            AndroidUtilities.shakeView(passwordText, 2, 0);
            return;
        }
        // Consent is checked last, so field errors are reported before the missing agreement; this
        // failure shakes no view.
        if (!hasAgreeProtocol) {
            ToastUtils.showShort(LocaleController.getString("MustAgreeProtocol", R.string.MustAgreeProtocol));
            return;
        }
        // Only validated values reach the request builder; the nickname is passed through as
        // typed.
        register(account, password, nicknameText.getText().toString());
    }

    private void register(String account, String password, String nickName) {
        TLRPC.TL_hilamg_register request = new TLRPC.TL_hilamg_register();
        request.hilamgID = account;
        // The password is sent only as an MD5 digest of its bytes in the platform default charset.
        // login hashes the same way, so both must change together or sign-in after registration
        // fails.
        request.passwd = DigestUtils.md5sum(password.getBytes());
        request.nickName = nickName;
        // A lookup that has not finished, or that failed, sends an empty string rather than null.
        request.ip = TextUtils.isEmpty(ip) ? "" : ip;
        // The network callback arrives off the UI thread and is reposted with runOnUIThread before
        // it touches toasts or controllers. RequestFlagWithoutLogin lets the request go out while
        // no user is signed in.
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null) {
                String text = error.text;
                // A transport or RPC error shows the server's text, or a generic unknown-error
                // message when the text is empty.
                ToastUtils.showShort(TextUtils.isEmpty(text) ? LocaleController.getString("UnknownError", R.string.UnknownError) : text);
                return;
            }
            TLRPC.Tl_hilamg_Resp resp = (TLRPC.Tl_hilamg_Resp) response;
            int code = resp.code;
            // A delivered response can still carry a nonzero code; that code goes to ErrorHandler
            // and the flow stops instead of signing in.
            if (code != 0) {
                ErrorHandler.handleError(code);
                return;
            }
            // After a successful registration, an analytics event is logged and a success toast
            // shown before the automatic sign-in starts.
            MobclickAgent.onEvent(ApplicationLoader.applicationContext, "zhuce");
            ToastUtils.showShort(LocaleController.getString("RegisterSuccess", R.string.RegisterSuccess));
            // Signs in with the same raw credentials, so the new user is logged in without
            // retyping them.
            login(account, password);
        }), ConnectionsManager.RequestFlagFailOnServerErrors | ConnectionsManager.RequestFlagWithoutLogin);
    }


    /**
     * Sends the sign-in request with the same hashing and flags as register; only a zero response
     * code leads to onAuthSuccess.
     */
    private void login(String account, String password) {
        TLRPC.TL_hilamg_signIn request = new TLRPC.TL_hilamg_signIn();
        request.hilamgId = account;
        request.passwd = DigestUtils.md5sum(password.getBytes());
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null) {
                String text = error.text;
                // Unlike register, an error with empty text falls back to the server-error string.
                ToastUtils.showShort(TextUtils.isEmpty(text) ? LocaleController.getString("ServerError", R.string.ServerError) : text);
                return;
            }
            TLRPC.Tl_hilamg_signInResp resp = (TLRPC.Tl_hilamg_signInResp) response;
            int code = resp.code;
            if (code != 0) {
                ErrorHandler.handleError(code);
                return;
            }
            // The authorization's user drives all the session setup that follows.
            onAuthSuccess(resp.authorization);
        }), ConnectionsManager.RequestFlagFailOnServerErrors | ConnectionsManager.RequestFlagWithoutLogin);
    }

    private void onAuthSuccess(TLRPC.TL_auth_authorization authorization) {
        // The connection is bound to the new user id first, so requests issued by the later steps
        // belong to that user.
        ConnectionsManager.getInstance(currentAccount).setUserId(authorization.user.id);
        // The account's config is cleared and the controller cleaned before the new user is set
        // and saved, so state left by any earlier session is not saved along with it.
        UserConfig.getInstance(currentAccount).clearConfig();
        MessagesController.getInstance(currentAccount).cleanup();
        UserConfig.getInstance(currentAccount).syncContacts = true;
        UserConfig.getInstance(currentAccount).setCurrentUser(authorization.user);
        UserConfig.getInstance(currentAccount).saveConfig(true);
        // Storage is wiped, then the user is written both to storage through putUsersAndChats and
        // to the in-memory cache through putUser.
        MessagesStorage.getInstance(currentAccount).cleanup(true);
        ArrayList<TLRPC.User> users = new ArrayList<>();
        users.add(authorization.user);
        MessagesStorage.getInstance(currentAccount).putUsersAndChats(users, null, true, true);
        MessagesController.getInstance(currentAccount).putUser(authorization.user, false);
        ContactsController.getInstance(currentAccount).checkAppAccount();
        MessagesController.getInstance(currentAccount).checkPromoInfo(true);
        ConnectionsManager.getInstance(currentAccount).updateDcSettings();
        AdvertHelper.loadAd();
        // Navigation runs before push registration; the user's phone field decides which screen
        // comes next.
        needFinishActivity(authorization.user.phone);
        MessagesController.getInstance(currentAccount).registerForPush(SharedConfig.pushString);
    }

    private void needFinishActivity(String phone) {
        // Wipes the saved login-flow preferences so a later login screen does not resume partial
        // state.
        clearCurrentState();
        if (getParentActivity() instanceof LaunchActivity) {
            ActionBarLayout actionBarLayout = ((LaunchActivity) getParentActivity()).getActionBarLayout();
            // Removes the first NewLoginActivity in the back stack. The loop breaks right after
            // removal, so no index is read after the list shifts.
            for (int i = 0; i < actionBarLayout.fragmentsStack.size(); i++) {
                BaseFragment fragment = actionBarLayout.fragmentsStack.get(i);
                if (fragment instanceof NewLoginActivity) {
                    actionBarLayout.removeFragmentFromStack(i);
                    break;
                }
            }
            // A user with no phone goes to phone binding; otherwise the dialogs screen opens with
            // afterSignup set to false.
            if (TextUtils.isEmpty(phone)) {
                presentFragment(new HilamgBindPhoneActivity(), true);
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("afterSignup", false);
                presentFragment(new HilamgDialogsActivity(bundle), true);
            }
            // Tells listeners that the main user changed so they refresh for the newly signed-in
            // account.
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.mainUserInfoChanged);
        } else if (getParentActivity() instanceof ExternalActionActivity) {
            ((ExternalActionActivity) getParentActivity()).onFinishLogin();
        }
    }

    private void clearCurrentState() {
        Context context = ApplicationLoader.applicationContext;
        // The logininfo2 preferences file is cleared with apply, which commits asynchronously and
        // does not block the UI thread.
        SharedPreferences preferences = context.getSharedPreferences("logininfo2", Activity.MODE_PRIVATE);
        preferences.edit().clear().apply();
    }
}
