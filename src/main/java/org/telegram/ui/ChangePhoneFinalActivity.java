/*
 * Runs the step that binds a new phone number: the user picks a country, types a number, requests
 * a code, then submits it. The country list comes from a language-specific asset file, read once
 * in initView into maps keyed by name and by dialing code. getCode sends the change-phone-code
 * request, starts the 60-second resend countdown and stores the returned phone_code_hash in
 * phoneHash. next sends that hash with the typed code and, on success, writes the returned user to
 * config, storage and the messages controller, then swaps the form for a success panel.
 * countryCode, phoneHash and timer are the state these steps share.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.telegram.PhoneFormat.PhoneFormat;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.LoadingDialog;
import org.telegram.ui.Components.dialog.MessageDialog;

public class ChangePhoneFinalActivity extends BaseFragment implements View.OnClickListener {

    private TextView mTvCountry;
    private TextView mTvNext;
    private TextView mTvAgree;

    private EditText mEtInputCode;
    private EditText mEtInputPhone;

    private TextView mTvGetCode;

    private ImageView mIvPhoneDelete;
    private ImageView mIvCodeDelete;

    private RelativeLayout mRlCountry;
    private LinearLayout mLlContainer;
    /**
     * Success panel, shown by next() once the change is accepted.
     */
    private LinearLayout mLlChangeSuc;

    private TextView mTvPhone;
    private TextView mTvDone;

    private LoadingDialog mLoadingDialog;
    /**
     * Code hash from the last successful getCode. It stays null until then, and next() sends
     * whatever it holds.
     */
    private String phoneHash;

    /**
     * Country name to dialing code, filled from fields 2 and 0 of each asset line.
     */
    private HashMap<String, String> countriesMap = new HashMap<String, String>();
    /**
     * Country names in reverse file order, since each line is inserted at index 0. selectCountry
     * uses this list to accept only known names.
     */
    private ArrayList<String> countriesArray = new ArrayList<String>();
    /**
     * Dialing code to country name; when codes repeat, the last line read wins.
     */
    private HashMap<String, String> codesMap = new HashMap<String, String>();
    /**
     * Dialing code to the optional fourth field, filled only for lines with more than three
     * fields.
     */
    private HashMap<String, String> phoneFormatMap = new HashMap<String, String>();
    /**
     * Dialing code in effect until selectCountry accepts a name.
     */
    private String countryCode = "86";


    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("BindPhone", R.string.BindPhone));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        // The inflated layout is wrapped in a FrameLayout that serves as the fragment root,
        // filling it in both directions.
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View inflate = LayoutInflater.from(context).inflate(R.layout.activity_change_phone_final, null);
        frameLayout.addView(inflate, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        initView(inflate);
        return fragmentView;
    }

    private void initView(View inflate) {

        // Shared by getCode and its callback, which both check it for null before use.
        mLoadingDialog = new LoadingDialog(getParentActivity());
        mLoadingDialog.setContent(LocaleController.getString("Loading", R.string.Loading));
        mLlContainer = inflate.findViewById(R.id.ll_container);
        mRlCountry = inflate.findViewById(R.id.rl_country);
        mTvCountry = inflate.findViewById(R.id.tv_country);
        mIvPhoneDelete = inflate.findViewById(R.id.iv_phone_delete);
        mEtInputPhone = inflate.findViewById(R.id.et_input_phone);
        mTvGetCode = inflate.findViewById(R.id.tv_get_code);
        mIvCodeDelete = inflate.findViewById(R.id.iv_code_delete);
        mEtInputCode = inflate.findViewById(R.id.et_input_code);
        mTvNext = inflate.findViewById(R.id.tv_next);
        mLlChangeSuc = inflate.findViewById(R.id.ll_change_suc);
        mTvPhone = inflate.findViewById(R.id.tv_phone);
        mTvDone = inflate.findViewById(R.id.tv_done);
        mTvAgree = inflate.findViewById(R.id.tv_agree);

        initSpannable();

        // Focuses the phone field and opens the keyboard after a 200 ms delay rather than during
        // initView itself.
        AndroidUtilities.runOnUIThread(() -> {
            mEtInputPhone.requestFocus();
            AndroidUtilities.showKeyboard(mEtInputPhone);
        }, 200);

        HashMap<String, String> languageMap = new HashMap<>();
        try {
            BufferedReader reader = null;
            // The "language" setting defaults to "zh". Only that exact value picks the Chinese
            // country file; any other value picks countries.txt.
            String lang = MessagesController.getGlobalMainSettings().getString("language", "zh");
            if (lang.equals("zh")) {
                reader = new BufferedReader(new InputStreamReader(getParentActivity().getResources().getAssets().open("countries_zh.txt")));
            } else {
                reader = new BufferedReader(new InputStreamReader(getParentActivity().getResources().getAssets().open("countries.txt")));
            }
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is split on ';'. Field 0 is the dialing code and field 2 the displayed
                // name. Field 1 only feeds languageMap, which is local and dropped after the loop.
                // A line with fewer than three fields throws, which ends loading at that line;
                // entries read so far are kept and the exception is logged.
                String[] args = line.split(";");
                countriesArray.add(0, args[2]);
                countriesMap.put(args[2], args[0]);
                codesMap.put(args[0], args[2]);
                if (args.length > 3) {
                    phoneFormatMap.put(args[0], args[3]);
                }
                languageMap.put(args[1], args[2]);
            }
            reader.close();
        } catch (Exception e) {
            FileLog.e(e);
        }

        // Listeners are attached only after the country data has been loaded.
        initListener();
    }

    private void initListener() {
        mRlCountry.setOnClickListener(this);
        mIvPhoneDelete.setOnClickListener(this);
        mTvGetCode.setOnClickListener(this);
        mIvCodeDelete.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mTvDone.setOnClickListener(this);

        // One watcher serves both fields, so an edit in either one rechecks both.
        TextChange mTextWatcher = new TextChange();
        mEtInputPhone.addTextChangedListener(mTextWatcher);
        mEtInputCode.addTextChangedListener(mTextWatcher);
    }

    private void initSpannable() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String loginHint5 = LocaleController.getString("LoginHint5", R.string.LoginHint5);
        String loginHint2 = LocaleController.getString("LoginHint2", R.string.LoginHint2);
        SpannableString mSpanLoginHint2 = new SpannableString(loginHint2);
        // Tapping the terms span opens AgreementActivity with the agreement text from assets. The
        // Chinese or English file is chosen by the same language setting.
        mSpanLoginHint2.setSpan(new Clickable(v -> {
            Bundle bundle1 = new Bundle();
            bundle1.putString("title", LocaleController.getString("TermsOfService", R.string.TermsOfService));
            String lang = MessagesController.getGlobalMainSettings().getString("language", "zh");
            if (lang.equals("zh")) {
                bundle1.putString("content", AndroidUtilities.getFromAssets(getParentActivity(), "userAgreement"));
            } else {
                bundle1.putString("content", AndroidUtilities.getFromAssets(getParentActivity(), "userAgreement_en"));
            }


            presentFragment(new AgreementActivity(bundle1));
        }), 0, mSpanLoginHint2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String loginHint3 = LocaleController.getString("LoginHint3", R.string.LoginHint3);
        String loginHint4 = LocaleController.getString("LoginHint4", R.string.LoginHint4);
        SpannableString mSpanLoginHint4 = new SpannableString(loginHint4);
        // Same pattern for the privacy span, using the privacy asset files.
        mSpanLoginHint4.setSpan(new Clickable(v -> {
            Bundle bundle1 = new Bundle();
            bundle1.putString("title", LocaleController.getString("PrivacyPolicy", R.string.PrivacyPolicy));
            String lang = MessagesController.getGlobalMainSettings().getString("language", "zh");
            if (lang.equals("zh")) {
                bundle1.putString("content", AndroidUtilities.getFromAssets(getParentActivity(), "privacy"));
            } else {
                bundle1.putString("content", AndroidUtilities.getFromAssets(getParentActivity(), "privacy_en"));
            }


            presentFragment(new AgreementActivity(bundle1));
        }), 0, mSpanLoginHint4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The sentence reads LoginHint5, clickable terms, LoginHint3, then clickable privacy.
        spannableStringBuilder.append(loginHint5).append(mSpanLoginHint2).append(loginHint3).append(mSpanLoginHint4);
        mTvAgree.setText(spannableStringBuilder);
        // LinkMovementMethod routes touches on the text to the ClickableSpan objects; without it
        // the spans are drawn but do not react.
        mTvAgree.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * ClickableSpan that forwards clicks to a lambda and draws its text in a fixed color with no
     * underline.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {

        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#5A6B90"));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Names not found in countriesArray are ignored and the previous countryCode stays; shortName
     * is not used. For a name mapped to "86" the label reads name(+86).
     */
    public void selectCountry(String name, String shortName) {
        if (countriesArray.indexOf(name) != -1) {
            countryCode = countriesMap.get(name);
            mTvCountry.setText(name + "(+" + countryCode + ")");
        }
    }



    /**
     * Keeps the next button enabled only while both the phone field and the code field are
     * non-empty.
     */
    class TextChange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(mEtInputCode.getText()) && !TextUtils.isEmpty(mEtInputPhone.getText())) {
                mTvNext.setEnabled(true);
            } else {
                mTvNext.setEnabled(false);
            }
        }
    }

    /**
     * Counts down 60 s in 1 s ticks. Each tick disables the button and shows the remaining whole
     * seconds, for example 59 on the first tick. onFinish restores the label and re-enables the
     * button. Each successful getCode calls start again, which begins a fresh minute.
     */
    CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mTvGetCode.setEnabled(false);
            mTvGetCode.setText("重新获取(" + (millisUntilFinished / 1000) + "s)");
        }

        @Override
        public void onFinish() {
            mTvGetCode.setText(LocaleController.getString("GetVerificationCode", R.string.GetVerificationCode));
            mTvGetCode.setEnabled(true);
        }
    };
    private final Object timerSync = new Object();

    /**
     * Cancels and nulls the timer under timerSync. After this, getCode's null check prevents any
     * further countdown, and repeated calls do nothing.
     */
    private void destroyTimer() {
        try {
            synchronized (timerSync) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Stops the countdown so its callbacks no longer touch this fragment's views.
        destroyTimer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_country:
                // The delegate feeds the chosen country back through selectCountry.
                CountrySelectActivity activity = new CountrySelectActivity(true);
                activity.setCountrySelectActivityDelegate((name, shortName) -> selectCountry(name, shortName));
                presentFragment(activity);
                break;
            case R.id.iv_phone_delete:
                mEtInputPhone.setText("");
                break;
            case R.id.iv_code_delete:
                mEtInputCode.setText("");
                break;
            case R.id.tv_get_code:
                getCode();
                break;
            case R.id.tv_next:
                next();
                break;
            case R.id.tv_done:
                // Posts closeChats before finishing this fragment.
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.closeChats);
                finishFragment();
                break;
        }
    }


    private void next() {
        TLRPC.TL_account_changePhone req = new TLRPC.TL_account_changePhone();

        // Prefixes the dialing code and keeps digits only. With countryCode "86" and input "138
        // 0013 8000" the result is "8613800138000".
        req.phone_number = PhoneFormat.stripExceptNumbers(countryCode + mEtInputPhone.getText());

        req.phone_code_hash = phoneHash;
        req.phone_code = mEtInputCode.getText().toString();
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                TLRPC.User user = (TLRPC.User) response;
                // Success stops the resend countdown for good, since destroyTimer nulls the timer.
                destroyTimer();

                // The returned user is set in UserConfig and saved, stored in MessagesStorage and
                // MessagesController, and then mainUserInfoChanged is posted.
                UserConfig.getInstance(currentAccount).setCurrentUser(user);
                UserConfig.getInstance(currentAccount).saveConfig(true);
                ArrayList<TLRPC.User> users = new ArrayList<>();
                users.add(user);
                MessagesStorage.getInstance(currentAccount).putUsersAndChats(users, null, true, true);
                MessagesController.getInstance(currentAccount).putUser(user, false);
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.mainUserInfoChanged);
                // Shows the success panel with the typed number, without the country code, and
                // hides the action bar and the form.
                mLlChangeSuc.setVisibility(View.VISIBLE);
                mTvPhone.setText(mEtInputPhone.getText());
                actionBar.setVisibility(View.GONE);
                mLlContainer.setVisibility(View.GONE);
            } else {
                // Error code 900 shows a timeout message. A text starting with
                // PHONE_NUMBER_OCCUPIED gets both a dialog and a toast. Every other error is
                // reported as an invalid code.
                if (error.code == 900) {
                    ToastUtil.show(LocaleController.getString("GetCodeTimeOut", R.string.GetCodeTimeOut));
                } else if (error.text.startsWith("PHONE_NUMBER_OCCUPIED")) {
                    MessageDialog messageDialog = new MessageDialog(getParentActivity());
                    messageDialog.setMessageContent("该手机号已经注册，可直接登录");
                    messageDialog.setConfirmText(LocaleController.getString("OK", R.string.OK));
                    messageDialog.setConfirmTextColor(R.color.color_2E78F5);
                    // The dialog's only handler dismisses it, so the user stays on the form.
                    messageDialog.setButtonClickListener(v1 -> messageDialog.dismiss());
                    messageDialog.setCancelText(LocaleController.getString("Cancel", R.string.Cancel));
                    messageDialog.show();

                    ToastUtil.show("该手机号已经注册，可直接登录");


                } else {
                    ToastUtil.show(LocaleController.getString("InvalidCode", R.string.InvalidCode));
                }
            }

        }));
    }

    private void getCode() {
        // Shown before the request; the UI-thread callback dismisses it on either outcome.
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        }
        final TLRPC.TL_account_sendChangePhoneCode req = new TLRPC.TL_account_sendChangePhoneCode();
        // Built the same way as in next(), so next() submits the same number while the country and
        // the input are unchanged.
        String phone = PhoneFormat.stripExceptNumbers(countryCode + mEtInputPhone.getText());
        // Flash calls are allowed, and current_number is false for this code request.
        req.allow_flashcall = true;
        req.phone_number = phone;
        req.current_number = false;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
            if (error == null) {
                //保存数据
                if (timer != null) {
                    timer.start();
                }
                TLRPC.TL_auth_sentCode res = (TLRPC.TL_auth_sentCode) response;
                // Kept for next(); a later successful request overwrites it.
                phoneHash = res.phone_code_hash;
            } else {
                // Same 900 timeout handling as in next(); any other failure shows a generic code
                // error.
                if (error.code == 900) {
                    ToastUtil.show(LocaleController.getString("GetCodeTimeOut", R.string.GetCodeTimeOut));
                } else {

                    ToastUtil.show(LocaleController.getString("GetCodeError", R.string.GetCodeError));
                }
            }
        }));
    }
}
