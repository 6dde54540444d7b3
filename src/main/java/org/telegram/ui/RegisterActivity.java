/*
 * Runs the account sign-up screen: it checks the typed account, password and optional email, sends
 * a registration request that needs no prior login, and on success logs in with the same
 * credentials and moves to the main screen. The avatar is picked through the image updater and
 * only shown locally at first. After authorization the cached image file is uploaded, and a helper
 * object that listens for upload notifications sets it as the profile photo. A language control
 * toggles the app locale between Chinese and English, and the agreement tick must be set before
 * registration is sent.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellalix.hilamg.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.telegram.advert.AdvertHelper;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.GcmInstanceIDListenerService;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.ImageUpdater;
import org.telegram.common.utils.DigestUtils;
import org.telegram.util.ErrorHandler;
import org.telegram.util.LanguageUtil;

/**
 * Handles every tap on the screen through one onClick switch; each clickable view registers this
 * fragment as its listener in initView.
 */
public class RegisterActivity extends BaseFragment implements View.OnClickListener {

    private ImageView ivAgreement;
    private TextView tvAgreement;
    /**
     * Set only by the agreement tick toggle; register() refuses to send anything while it is
     * false.
     */
    private boolean mAgreeProtocol = false;
    private EditText etAccount;
    private EditText etPassword;
    private EditText etNickname;
    private EditText etEmail;
    private ScrollView svRegister;
    private BackupImageView ivHeadView;
    private TextView tvLanguage;
    /**
     * Configured in onFragmentCreate and kept across fragment recreation through saveSelfArgs and
     * restoreSelfArgs.
     */
    private ImageUpdater imageUpdater = new ImageUpdater();
    private ImageView ivAdd;
    /**
     * Chosen avatar size, or null until a photo is picked; uploadPhoto does nothing while it is
     * null.
     */
    private TLRPC.PhotoSize mHeadPhoto;
    /**
     * Cache path of the chosen avatar, reused as the upload path and as the key that matches
     * upload notifications.
     */
    private String mUploadingImage;

    @Override
    public boolean onFragmentCreate() {
        imageUpdater.parentFragment = this;
        // With returnOnly set, the updater hands back the processed photo sizes through the
        // delegate instead of changing a profile itself, so the real upload can wait until an
        // account exists.
        imageUpdater.isUploadByTcp = true;
        imageUpdater.returnOnly = true;
        imageUpdater.delegate = new ImageUpdater.ImageUpdaterDelegate() {
            @Override
            public void didUploadedPhoto(TLRPC.InputFile file, TLRPC.PhotoSize smallSize, TLRPC.PhotoSize bigSize, TLRPC.TL_secureFile secureFile) {
                // Prefers the big size and falls back to the small one; mHeadPhoto is dereferenced
                // on the next lines, so at least one size must be non-null.
                mHeadPhoto = bigSize != null ? bigSize : smallSize;

                ivAdd.setVisibility(View.GONE);
                // Rebuilds the cache file name from the location ids, e.g. volume_id 5 and
                // local_id 7 give "<cache dir>/5_7.jpg"; the file is decoded to preview it and
                // later uploaded from this path.
                mUploadingImage = FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE) + "/" + mHeadPhoto.location.volume_id + "_" + mHeadPhoto.location.local_id + ".jpg";
                ivHeadView.setRoundRadius(AndroidUtilities.dp(4));
                ivHeadView.setImage(null, "78_78", BitmapFactory.decodeFile(mUploadingImage));
                // Makes the image receiver visible without animation so the preview appears at
                // once.
                ivHeadView.getImageReceiver().setVisible(true, false);
            }
        };

        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_register, null, false);
        initView(fragmentView);
        return fragmentView;
    }

    private void initView(View view) {
        tvAgreement = view.findViewById(R.id.tv_agreement);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The first clickable phrase opens the terms of service, loaded from the "userAgreement"
        // asset into an AgreementActivity.
        builder.append("用户协议",new ClickableSpan(){
            public void onClick(View widget) {
                Bundle args = new Bundle();
                args.putString("title", LocaleController.getString("TermsOfService", R.string.TermsOfService));
                args.putString("content", AndroidUtilities.getFromAssets(getParentActivity(), "userAgreement"));
                presentFragment(new AgreementActivity(args));
            }

            public void updateDrawState(TextPaint ds) {
                // Colours the link text and, by overriding updateDrawState without calling super,
                // leaves out the default underline.
                ds.setColor(Color.parseColor("#02A1DF"));
            }
        }, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Plain black joining word between the two links.
        builder.append("和", new ForegroundColorSpan(Color.BLACK),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The second clickable phrase opens the privacy policy, loaded from the "privacy" asset.
        builder.append("隐私政策",new ClickableSpan(){
            public void onClick(View widget) {
                Bundle args = new Bundle();
                args.putString("title", LocaleController.getString("PrivacyPolicy", R.string.PrivacyPolicy));
                args.putString("content", AndroidUtilities.getFromAssets(getParentActivity(), "privacy"));
                presentFragment(new AgreementActivity(args));
            }

            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#02A1DF"));
            }
        }, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvAgreement.setText(builder);
        // Without a LinkMovementMethod the ClickableSpans would draw but never receive taps.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        view.findViewById(R.id.tv_agreement1).setOnClickListener(this);
        etAccount = view.findViewById(R.id.et_account);
        etPassword = view.findViewById(R.id.et_password);
        etNickname = view.findViewById(R.id.et_nickname);
        etEmail = view.findViewById(R.id.et_email);
        ivHeadView = view.findViewById(R.id.iv_head_view);
        svRegister = view.findViewById(R.id.sv_register);

        view.findViewById(R.id.tv_login).setOnClickListener(this);
        ivAgreement = view.findViewById(R.id.iv_aggree_protocol);
        ivAgreement.setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        view.findViewById(R.id.iv_visible).setOnClickListener(this);
        view.findViewById(R.id.fl_head_view).setOnClickListener(this);
        tvLanguage = view.findViewById(R.id.tv_language);
        view.findViewById(R.id.ll_language).setOnClickListener(this);
        ivAdd = view.findViewById(R.id.iv_add);
        view.findViewById(R.id.iv_back).setOnClickListener(this);

        // The shared action bar is hidden; the inflated layout carries its own back control
        // (iv_back).
        actionBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_aggree_protocol:
            case R.id.tv_agreement1:
            case R.id.tv_agreement:
                // The tick icon and the two agreement labels all flip the same flag, and the icon
                // always mirrors its new value.
                mAgreeProtocol = !mAgreeProtocol;
                ivAgreement.setImageResource(mAgreeProtocol ? R.drawable.ic_circle_tick : R.drawable.ic_circle_gray);
                break;
            case R.id.tv_confirm:
                register();
                break;
            case R.id.iv_visible:
                // The selected state of the eye icon stores whether the password is currently
                // shown in plain text.
                view.setSelected(!view.isSelected());
                if (view.isSelected()) {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ((ImageView) view).setImageResource(R.drawable.ic_visible_selected);
                } else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ((ImageView) view).setImageResource(R.drawable.ic_visible);
                }
                // Puts the cursor back at the end of the text after the transformation method
                // changes.
                etPassword.setSelection(etPassword.getText().length());
                break;
            case R.id.fl_head_view:
                selectPhoto();
                break;
            case R.id.tv_login:
            case R.id.iv_back:
                // Both the login link and the back arrow just close this fragment, returning to
                // whatever screen opened it.
                finishFragment();
                break;
            case R.id.ll_language:
                switchLanguage();
                break;
        }
    }

    private void switchLanguage() {
        // Any current locale other than "zh" counts as not Chinese, so the toggle switches it to
        // Chinese; only "zh" switches to English.
        if (LocaleController.getInstance().getCurrentLocaleInfo().shortName.equals("zh")) {
            LanguageUtil.updateLocale(getParentActivity(), LanguageUtil.LOCALE_ENGLISH);

            // Builds a built-in locale entry with no file path, so the language is taken from the
            // app's own string resources.
            LocaleController.LocaleInfo mSelectedLanguageInfo = new LocaleController.LocaleInfo();
            mSelectedLanguageInfo.name = "English";
            mSelectedLanguageInfo.nameEnglish = "English";
            mSelectedLanguageInfo.shortName = "en";
            mSelectedLanguageInfo.pathToFile = null;
            mSelectedLanguageInfo.builtIn = true;

            LocaleController.getInstance().applyLanguage(mSelectedLanguageInfo, true, false, false, true, currentAccount);
            tvLanguage.setText("English");
        } else {
            LanguageUtil.updateLocale(getParentActivity(), LanguageUtil.LOCALE_CHINESE);

            LocaleController.LocaleInfo mSelectedLanguageInfo = new LocaleController.LocaleInfo();
            mSelectedLanguageInfo.name = "简体中文";
            mSelectedLanguageInfo.nameEnglish = "Simplified Chinese";
            mSelectedLanguageInfo.shortName = "zh";
            mSelectedLanguageInfo.pathToFile = null;
            mSelectedLanguageInfo.builtIn = true;

            LocaleController.getInstance().applyLanguage(mSelectedLanguageInfo, true, false, false, true, currentAccount);
            tvLanguage.setText("中文");
        }
        // Redraws every fragment in the stack so screens that are already open pick up the new
        // strings.
        parentLayout.rebuildAllFragmentViews(false, false);
    }

    private void selectPhoto(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setItems(new CharSequence[]{LocaleController.getString("FromCamera", R.string.FromCamera), LocaleController.getString("FromGalley", R.string.FromGalley)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is the camera entry and item 1 the gallery entry, matching the order of
                // the array above.
                if (which == 0) {
                    imageUpdater.openCamera();
                } else if (which == 1) {
                    imageUpdater.openGallery();
                }
            }
        });
        showDialog(builder.create());
    }

    /**
     * Called only after a successful login, because the profile photo request needs an authorized
     * account.
     */
    private void uploadPhoto(){
        if (mHeadPhoto == null)
            return;

        // Saves the user config before starting the upload.
        UserConfig.getInstance(currentAccount).saveConfig(false);
        UploadUserProfileAction action = new UploadUserProfileAction(currentAccount, mUploadingImage);
        // The listener must be registered before uploadFile is called so no upload result can
        // arrive unobserved.
        NotificationCenter.getInstance(currentAccount).addObserver(action,NotificationCenter.FileDidUpload);
        NotificationCenter.getInstance(currentAccount).addObserver(action, NotificationCenter.FileDidFailUpload);
        FileLoader.getInstance(currentAccount).uploadFile(mUploadingImage,false,true,0, ConnectionsManager.FileTypePhoto,true);
    }

    //更新用户头像
    private static class UploadUserProfileAction implements NotificationCenter.NotificationCenterDelegate {
        /**
         * Holds only the account index and file path, not the fragment, because the static class
         * outlives this screen, which is already being replaced when the upload finishes.
         */
        private int currentAccount;
        private String mUploadingImage;
        public UploadUserProfileAction(int account, String uploadingImage) {
            currentAccount = account;
            mUploadingImage = uploadingImage;
        }

        @Override
        public void didReceivedNotification(int id, int account, Object... args) {
            // args[0] is the uploaded file's path and args[1] its InputFile; only a path equal to
            // mUploadingImage turns into a profile photo request.
            if (id == NotificationCenter.FileDidUpload){
                String location = (String) args[0];
                if (location != null && location.equals(mUploadingImage)){
                    //上传成功
                    uploadHeadPhoto((TLRPC.InputFile) args[1]);
                    // Clearing the path stops any later notification for the same file from
                    // matching again.
                    mUploadingImage = null;
                }
                //注销注册的监听
                NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.FileDidUpload);
                NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.FileDidFailUpload);
            } else if (id == NotificationCenter.FileDidFailUpload) {
                String location = (String) args[0];
                if (location != null && location.equals(mUploadingImage))
                    mUploadingImage = null;
                //注销注册的监听
                NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.FileDidUpload);
                NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.FileDidFailUpload);
            }
        }

        private void uploadHeadPhoto(TLRPC.InputFile header){
            TLRPC.TL_photos_uploadProfilePhoto req = new TLRPC.TL_photos_uploadProfilePhoto();
            req.file = header;
            ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
                if (error == null){
                    // Looks up the logged-in user in the in-memory cache first; if it is missing
                    // there, the user stored in UserConfig is used and put back into the cache,
                    // and with neither the photo update stops.
                    TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(UserConfig.getInstance(currentAccount).getClientUserId());
                    if (user == null){
                        user = UserConfig.getInstance(currentAccount).getCurrentUser();
                        if (user == null)
                            return;

                        MessagesController.getInstance(currentAccount).putUser(user, false);
                    } else {
                        UserConfig.getInstance(currentAccount).setCurrentUser(user);
                    }

                    TLRPC.TL_photos_photo photo = (TLRPC.TL_photos_photo) response;
                    ArrayList<TLRPC.PhotoSize> sizes = photo.photo.sizes;
                    // Picks the stored sizes closest to 100 and to 1000 pixels for the small and
                    // big avatar; if no big size is found the small location is reused for both.
                    TLRPC.PhotoSize smallSize = FileLoader.getClosestPhotoSizeWithSize(sizes, 100);
                    TLRPC.PhotoSize bigSize = FileLoader.getClosestPhotoSizeWithSize(sizes, 1000);
                    user.photo = new TLRPC.TL_userProfilePhoto();
                    user.photo.photo_id = photo.photo.id;
                    if (smallSize != null) {
                        user.photo.photo_small = smallSize.location;
                    }
                    if (bigSize != null) {
                        user.photo.photo_big = bigSize.location;
                    } else if (smallSize != null) {
                        user.photo.photo_big = smallSize.location;
                    }

                    // Deletes the user's old stored photos before the updated user record is
                    // saved.
                    MessagesStorage.getInstance(currentAccount).clearUserPhotos(user.id);
                    ArrayList<TLRPC.User> users = new ArrayList<>();
                    users.add(user);
                    MessagesStorage.getInstance(currentAccount).putUsersAndChats(users, null,false, true);

                    // Notifications and the config save run on the UI thread because this response
                    // callback does not.
                    AndroidUtilities.runOnUIThread(() -> {
                        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateInterfaces, MessagesController.UPDATE_MASK_ALL);
                        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.mainUserInfoChanged);
                        UserConfig.getInstance(currentAccount).saveConfig(true);
                    });
                }
            }
            );
        }
    }


    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        // Passes camera and gallery results to the image updater, which then calls
        // didUploadedPhoto.
        imageUpdater.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void saveSelfArgs(Bundle outState) {
        if (imageUpdater != null && imageUpdater.currentPicturePath != null) {
            // Keeps the pending camera file path so a result delivered after the fragment is
            // recreated can still be found.
            outState.putString("path", imageUpdater.currentPicturePath);
        }
    }

    @Override
    public void restoreSelfArgs(Bundle args) {
        if (imageUpdater != null) {
            // getString returns null when no path was saved, which clears any pending path.
            imageUpdater.currentPicturePath = args.getString("path");
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each showing one toast: account,
     * password, email, then agreement.
     */
    private void register(){
        String account = etAccount.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show(LocaleController.getString("AccountCannotBeNull", R.string.AccountCannotBeNull));
            return;
        }

        // An account of 5 characters such as "abcde" is rejected; 6 or more passes.
        if (account.length() < 6) {
            ToastUtil.show(LocaleController.getString("AccountLengthTooShort", R.string.AccountLengthTooShort));
            return;
        }

        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(password)){
            ToastUtil.show(LocaleController.getString("RegisterPasswordCannotBeNull", R.string.RegisterPasswordCannotBeNull));
            return;
        }
        if (password.length() < 8) {
            ToastUtil.show(LocaleController.getString("PasswordLengthTooShort", R.string.PasswordLengthTooShort));
            return;
        }
        // Requires 8 to 20 letters or digits only, not all digits and not all letters: "12345678"
        // and "abcdefgh" fail, "abc12345" passes, and 21 characters fail.
        if (!password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,20}$")){
            ToastUtil.show(LocaleController.getString("InvalidRegisterPassword", R.string.InvalidRegisterPassword));
            return;
        }

        String email = etEmail.getText().toString();
        if (!TextUtils.isEmpty(email)) {
            if (!email.matches("^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$")) {
                ToastUtil.show(LocaleController.getString("InvalidEmail", R.string.InvalidEmail));
                return;
            }
        }
        if (!mAgreeProtocol){
            // Scrolls to the bottom, after layout, so the agreement tick comes into view before
            // the toast explains the rejection.
            svRegister.post(()-> svRegister.fullScroll(View.FOCUS_DOWN));
            ToastUtil.show(LocaleController.getString("MustAgreeProtocol", R.string.MustAgreeProtocol));
            return;
        }


        register(account, password, etNickname.getText().toString(), etEmail.getText().toString());
    }

    /**
     * The password is sent as an MD5 hex digest and never as typed text; login() hashes it the
     * same way, so both requests match.
     */
    private void register(String account, String password, String nickname, String email){
        TLRPC.TL_hilamg_register req = new TLRPC.TL_hilamg_register();
        req.hilamgID = account;
        req.passwd = DigestUtils.md5sum(password.getBytes());
        req.nickName = nickname;
        req.email = email;

        // The response callback is moved to the UI thread, where it dismisses the loading dialog
        // and handles an error, a non-zero result code, or success.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            dismissLoadingDialog();

            if (error != null) {
                ToastUtil.show(error.text);
                return;
            }

            TLRPC.TL_hilamg_resp resp = (TLRPC.TL_hilamg_resp) response;
            if (resp.code != 0) {
                ErrorHandler.handleError(resp.code);
                return;
            }

            // Records a registration analytics event before going straight on to login.
            MobclickAgent.onEvent(ApplicationLoader.applicationContext, "zhuce");

            ToastUtil.show(LocaleController.getString("RegisterSuccess", R.string.RegisterSuccess));
            // Logs in with the same raw credentials, which login() hashes again.
            login(account, password);
        }), ConnectionsManager.RequestFlagFailOnServerErrors | ConnectionsManager.RequestFlagWithoutLogin);

        // Shown after sending; the callback is posted to the UI thread, so it cannot run and
        // dismiss the dialog before this method returns.
        showLoadingDialog(LocaleController.getString("WaitForMoment", R.string.WaitForMoment));
    }

    private void login(String account, String password){
        TLRPC.TL_hilamg_authIn req = new TLRPC.TL_hilamg_authIn();
        req.hilamgID = account;
        req.passwd = DigestUtils.md5sum(password.getBytes());

        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            dismissLoadingDialog();

            if (error != null) {
                // An error with empty text falls back to a generic server error message.
                if (TextUtils.isEmpty(error.text)) {
                    ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
                } else {
                    ToastUtil.show(error.text);
                }
                return;
            }

            TLRPC.TL_hilamg_authIn_resp resp = (TLRPC.TL_hilamg_authIn_resp) response;
            if (resp.code != 0) {
                ErrorHandler.handleError(resp.code);
                return;
            }

            // A zero result code means the response carries an authorization whose user is set up
            // as the current account.
            onAuthSuccess(resp.authorization);
        }), ConnectionsManager.RequestFlagFailOnServerErrors | ConnectionsManager.RequestFlagWithoutLogin);

        showLoadingDialog(LocaleController.getString("WaitForMoment", R.string.WaitForMoment));
    }

    private void onAuthSuccess(TLRPC.TL_auth_authorization res) {
        // The user id goes to the connection layer first; then the old config and cached data are
        // cleared before the new user is set and saved, so nothing from an earlier session
        // remains.
        ConnectionsManager.getInstance(currentAccount).setUserId(res.user.id);
        UserConfig.getInstance(currentAccount).clearConfig();
        MessagesController.getInstance(currentAccount).cleanup();
        UserConfig.getInstance(currentAccount).syncContacts = true;
        UserConfig.getInstance(currentAccount).setCurrentUser(res.user);
        UserConfig.getInstance(currentAccount).saveConfig(true);
        MessagesStorage.getInstance(currentAccount).cleanup(true);
        ArrayList<TLRPC.User> users = new ArrayList<>();
        users.add(res.user);
        // Stores the new user in the database and the in-memory cache so later screens can resolve
        // it by id.
        MessagesStorage.getInstance(currentAccount).putUsersAndChats(users, null,true, true);
        MessagesController.getInstance(currentAccount).putUser(res.user, false);
        ContactsController.getInstance(currentAccount).checkAppAccount();
        MessagesController.getInstance(currentAccount).getBlockedUsers(true);
        MessagesController.getInstance(currentAccount).checkProxyInfo(true);
        ConnectionsManager.getInstance(currentAccount).updateDcSettings();
        AdvertHelper.loadAd();

        // Leaves this screen before the photo upload starts; the upload helper keeps no reference
        // to the fragment.
        needFinishActivity();
        GcmInstanceIDListenerService.sendRegistrationToServer();
        uploadPhoto();
    }

    private void needFinishActivity() {
        // Clears the "logininfo2" preferences.
        clearCurrentState();
        if (getParentActivity() instanceof LaunchActivity) {
            LaunchActivity activity = (LaunchActivity) getParentActivity();
            ActionBarLayout actionLayout = activity.getActionBarLayout();
            // Removes only the first NewLoginActivity found in the back stack, so going back from
            // the main screen does not return to login.
            for (int a = 0; a < actionLayout.fragmentsStack.size(); a++) {
                BaseFragment fragment = actionLayout.fragmentsStack.get(a);
                if (fragment instanceof NewLoginActivity) {
                    actionLayout.removeFragmentFromStack(a);
                    break;
                }
            }
            // The true argument also removes this fragment, leaving the dialogs screen in its
            // place.
            presentFragment(new HilamgDialogsActivity(null), true);

            // Passes 0 to the passcode view's onShow and posts mainUserInfoChanged so other
            // screens refresh for the new user.
            activity.passcodeView.onShow(0);
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.mainUserInfoChanged);
        } else if (getParentActivity() instanceof ExternalActionActivity) {
            ((ExternalActionActivity) getParentActivity()).onFinishLogin();
        }
    }

    private void clearCurrentState() {
        // The private "logininfo2" preferences are emptied, with the write done asynchronously by
        // apply().
        SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("logininfo2", Activity.MODE_PRIVATE);
        preferences.edit().clear().apply();
    }

}
