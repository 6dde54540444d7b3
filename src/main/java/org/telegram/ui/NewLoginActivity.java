/*
 * Login screen where the user enters an ID and password, with links to registration, password
 * recovery and tips, a password visibility toggle and a Chinese/English switch. login checks that
 * both fields are non-empty, then sends TL_hilamg_authIn with an MD5 digest of the password and
 * shows a loading dialog. The reply is handled on the UI thread. It closes the dialog, then either
 * toasts a transport or server error, passes a non-zero result code to ErrorHandler, or calls
 * onAuthSuccess. onAuthSuccess wipes the previous local account state, stores the returned user
 * and starts follow-up loads. needFinishActivity then clears saved login preferences and leaves
 * the screen in a way that depends on the host activity.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import java.util.ArrayList;

import org.telegram.advert.AdvertHelper;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.GcmInstanceIDListenerService;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.common.utils.DigestUtils;
import org.telegram.util.ErrorHandler;
import org.telegram.util.LanguageUtil;

public class NewLoginActivity extends BaseFragment implements View.OnClickListener {

    private TextView tvLanguage;
    private EditText etAccount;
    private EditText etPassword;


    public NewLoginActivity() {
    }

    /**
     * The type value is ignored and no arguments are set, so getArguments() may be null in
     * initView.
     */
    public NewLoginActivity(int type) {
    }

    public NewLoginActivity(Bundle bundle) {
        super(bundle);
    }

    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_new_login, null, false);
        fragmentView = view;
        initView(view);
        return fragmentView;
    }

    private void initView(View view) {

        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        view.findViewById(R.id.tv_register).setOnClickListener(this);
        view.findViewById(R.id.tv_tips).setOnClickListener(this);
        view.findViewById(R.id.tv_forget_password).setOnClickListener(this);
        view.findViewById(R.id.iv_visible).setOnClickListener(this);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        // The action bar is hidden; iv_back in the layout takes over the back action.
        actionBar.setVisibility(View.GONE);
        etAccount = view.findViewById(R.id.et_account);
        etPassword = view.findViewById(R.id.et_password);
        tvLanguage = view.findViewById(R.id.tv_language);
        view.findViewById(R.id.ll_language).setOnClickListener(this);
        // An optional "account" string argument pre-fills the ID field; a missing bundle or an
        // empty value leaves the field blank.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String account = bundle.getString("account");
            if (!TextUtils.isEmpty(account)) {
                etAccount.setText(account);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                login();
                break;
            case R.id.tv_forget_password:
                presentFragment(new ForgetPasswordActivity());
                break;
            case R.id.tv_register:
                presentFragment(new RegisterActivity());
                break;
            case R.id.tv_tips:
                presentFragment(new LoginTipsActivity());
                break;
            case R.id.iv_back:
                // Finishes the whole host activity, not just this fragment.
                getParentActivity().finish();
                break;
            case R.id.ll_language:
                switchLanguage();
                break;
            case R.id.iv_visible:
                // The selected state of the icon tracks visibility: selected shows the password as
                // plain text, unselected masks it again.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ((ImageView) v).setImageResource(R.drawable.ic_visible_selected);
                } else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ((ImageView) v).setImageResource(R.drawable.ic_visible);
                }
                // Changing the transformation method can move the cursor, so it is put back at the
                // end of the text.
                etPassword.setSelection(etPassword.getText().length());
                break;
        }
    }

    private void switchLanguage() {
        // Toggles only between two locales: when the current short name is "zh" it switches to
        // English, and any other locale switches to Chinese.
        if (LocaleController.getInstance().getCurrentLocaleInfo().shortName.equals("zh")) {
            LanguageUtil.updateLocale(getParentActivity(), LanguageUtil.LOCALE_ENGLISH);
            LocaleController.LocaleInfo localeInfo = new LocaleController.LocaleInfo();
            localeInfo.name = "English";
            localeInfo.nameEnglish = "English";
            localeInfo.shortName = "en";
            localeInfo.pathToFile = null;
            localeInfo.builtIn = true;
            LocaleController.getInstance().applyLanguage(localeInfo, true, false, false, true, currentAccount);
            tvLanguage.setText("English");
        } else {
            LanguageUtil.updateLocale(getParentActivity(), LanguageUtil.LOCALE_CHINESE);
            LocaleController.LocaleInfo localeInfo = new LocaleController.LocaleInfo();
            localeInfo.name = "简体中文";
            localeInfo.nameEnglish = "Simplified Chinese";
            localeInfo.shortName = "zh";
            localeInfo.pathToFile = null;
            localeInfo.builtIn = true;
            LocaleController.getInstance().applyLanguage(localeInfo, true, false, false, true, currentAccount);
            tvLanguage.setText("中文");
        }
        // Rebuilds the views of every fragment in the stack so strings already on screen pick up
        // the new language.
        parentLayout.rebuildAllFragmentViews(false, false);
    }

    private void login() {
        // Neither field is trimmed; only a completely empty value is rejected here.
        String hilamgID = etAccount.getText().toString();
        if (TextUtils.isEmpty(hilamgID)) {
            ToastUtil.show(LocaleController.getString("LoginIdCannotBeNull", R.string.LoginIdCannotBeNull));
            return;
        }
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(LocaleController.getString("PasswordCannotBeNull", R.string.PasswordCannotBeNull));
            return;
        }
        login(hilamgID, password);
    }

    private void login(String hilamgID, String password) {
        TLRPC.TL_hilamg_authIn req = new TLRPC.TL_hilamg_authIn();
        req.hilamgID = hilamgID;
        // Only the md5sum digest is sent. getBytes() with no charset uses the platform default
        // encoding, so the digest depends on it for non-ASCII passwords.
        req.passwd = DigestUtils.md5sum(password.getBytes());
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // Closed first so the dialog goes away on every path below, including errors.
            dismissLoadingDialog();
            if (error != null) { //网络请求或服务器内部错误
                // An error with empty text falls back to the generic server error message.
                if (TextUtils.isEmpty(error.text))
                    ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
                else
                    ToastUtil.show(error.text);
                return;
            }
            TLRPC.TL_hilamg_authIn_resp resp = (TLRPC.TL_hilamg_authIn_resp) response;
            int code = resp.code;
            // The transport succeeded but the server reported a result code; every non-zero code
            // goes to ErrorHandler and stops the login.
            if (code != 0){
                ErrorHandler.handleError(code);
                return;
            }
            onAuthSuccess(resp.authorization);
        })
                , 10);
        // Shown after sendRequest, but because the reply is posted to the UI thread, which is
        // running this code, the dialog is up before the reply handler can dismiss it.
        showLoadingDialog(LocaleController.getString("WaitForMoment", R.string.WaitForMoment));
    }

    private void onAuthSuccess(TLRPC.TL_auth_authorization res) {

        // Order matters: the config and caches are cleared before the new user is stored,
        // otherwise clearConfig and the cleanup calls would wipe the user just set.
        ConnectionsManager.getInstance(currentAccount).setUserId(res.user.id);
        UserConfig.getInstance(currentAccount).clearConfig();
        MessagesController.getInstance(currentAccount).cleanup();
        UserConfig.getInstance(currentAccount).syncContacts = true;
        UserConfig.getInstance(currentAccount).setCurrentUser(res.user);
        UserConfig.getInstance(currentAccount).saveConfig(true);
        // The storage wipe runs before putUsersAndChats so the new user's record is written after
        // the old data is removed.
        MessagesStorage.getInstance(currentAccount).cleanup(true);
        ArrayList<TLRPC.User> users = new ArrayList<>();
        users.add(res.user);
        MessagesStorage.getInstance(currentAccount).putUsersAndChats(users, null, true, true);
        MessagesController.getInstance(currentAccount).putUser(res.user, false);
        // Follow-up work for the new session; these calls only start loads and do not block the
        // screen change below.
        ContactsController.getInstance(currentAccount).checkAppAccount();
        MessagesController.getInstance(currentAccount).getBlockedUsers(true);
        MessagesController.getInstance(currentAccount).checkProxyInfo(true);
        ConnectionsManager.getInstance(currentAccount).updateDcSettings();
        AdvertHelper.loadAd();
        needFinishActivity();
        GcmInstanceIDListenerService.sendRegistrationToServer();
    }
    private void needFinishActivity() {
        // Clears the preferences before navigating, so saved login data is dropped on every
        // successful login.
        clearCurrentState();
        // Inside LaunchActivity it opens HilamgDialogsActivity, passing true, and announces the
        // user change. Inside ExternalActionActivity it hands control back through onFinishLogin.
        // Any other host is left as is.
        if (getParentActivity() instanceof LaunchActivity) {
            presentFragment(new HilamgDialogsActivity(null), true);
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.mainUserInfoChanged);
        } else if (getParentActivity() instanceof ExternalActionActivity) {
            ((ExternalActionActivity) getParentActivity()).onFinishLogin();
        }
    }
    private void clearCurrentState() {
        Context ac = ApplicationLoader.applicationContext;
        // Removes every entry in the "logininfo2" preferences file, not just selected keys.
        SharedPreferences preferences = ac.getSharedPreferences("logininfo2", Activity.MODE_PRIVATE);
        preferences.edit().clear().apply();
    }
}
