/*
 * Exercises sign-in, registration, the terms page and password reset through LaunchActivity's
 * fragment stack, against the server that AppHarness starts. Each test types into views by id,
 * clicks and runs the main looper. It then checks the latest toast, the fragment on top of the
 * ActionBarLayout or what the server recorded. Logins are built from System.nanoTime so that
 * accounts from different tests do not collide.
 */
package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.telegram.AppHarness.server;
import static org.telegram.AppHarness.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.telegram.AppHarness;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private LaunchActivity activity;
    private ActionBarLayout layout;

    /**
     * The server settings are written first; then each test gets a fresh LaunchActivity, and
     * layout is kept so top() can read the current fragment.
     */
    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        layout = activity.getActionBarLayout();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idling after the click runs the work the click posted, so a pushed fragment is already on
     * top when the test next calls top().
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits instead of asserting at once, because toasts that follow a server answer appear only
     * after the reply is handled; the expected text comes from LocaleController by key and
     * resource id.
     */
    private void assertToast(String key, int res) {
        String expected = LocaleController.getString(key, res);
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private BaseFragment top() {
        return layout.getLastFragment();
    }

    @Test
    public void signInOpensMainScreenAndSurvivesRestart() throws Exception {
        String login = AppHarness.newAccount("secret123");
        type(R.id.et_account, login);
        type(R.id.et_password, "secret123");
        click(R.id.tv_confirm);
        waitFor(() -> top() instanceof DialogsActivity);
        // The client's user id must equal the id the server holds for this login.
        assertEquals(server.userIdOf(login), UserConfig.getInstance(0).getClientUserId());

        // Reloading the saved config and building a second activity acts as a restart; the session
        // must survive, so the chats list opens with no login.
        UserConfig.getInstance(0).loadConfig();
        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(again.getActionBarLayout().getLastFragment() instanceof DialogsActivity);
        assertEquals(server.userIdOf(login), UserConfig.getInstance(0).getClientUserId());
    }

    @Test
    public void signInChecksAndErrors() throws Exception {
        // Each check runs on the same screen in turn: empty login, missing password, wrong
        // password, unknown login; the login fragment must still be on top at the end.
        click(R.id.tv_confirm);
        assertToast("LoginIdCannotBeNull", R.string.LoginIdCannotBeNull);
        String login = AppHarness.newAccount("secret123");
        type(R.id.et_account, login);
        click(R.id.tv_confirm);
        assertToast("PasswordCannotBeNull", R.string.PasswordCannotBeNull);
        type(R.id.et_password, "wrong1234");
        click(R.id.tv_confirm);
        assertToast("AuthError", R.string.AuthError);
        // The password is still wrong1234 here and only the login changes, so the expected
        // IdNotExist toast shows that the unknown login is reported before the bad password.
        type(R.id.et_account, "nobody" + System.nanoTime());
        click(R.id.tv_confirm);
        assertToast("IdNotExist", R.string.IdNotExist);
        assertTrue(top() instanceof NewLoginActivity);
    }

    @Test
    public void registerChecksThenCreatesAccountAndUploadsAvatar() throws Exception {
        click(R.id.tv_register);
        assertTrue(top() instanceof RegisterActivity);
        click(R.id.tv_confirm);
        assertToast("AccountCannotBeNull", R.string.AccountCannotBeNull);
        // abc12 has five characters and is expected to give the too-short toast; the next login is
        // reg followed by up to eight digits.
        type(R.id.et_account, "abc12");
        click(R.id.tv_confirm);
        assertToast("AccountLengthTooShort", R.string.AccountLengthTooShort);
        String login = "reg" + System.nanoTime() % 100000000;
        type(R.id.et_account, login);
        // The test expects the all-digit 12345678 to be refused and abc12345 to pass the password
        // check.
        type(R.id.et_password, "12345678");
        click(R.id.tv_confirm);
        assertToast("InvalidRegisterPassword", R.string.InvalidRegisterPassword);
        type(R.id.et_password, "abc12345");
        type(R.id.et_email, "a@b");
        click(R.id.tv_confirm);
        assertToast("InvalidEmail", R.string.InvalidEmail);
        type(R.id.et_email, "a.b+" + login + "@mail.test");
        click(R.id.tv_confirm);
        assertToast("MustAgreeProtocol", R.string.MustAgreeProtocol);
        // userIdOf gives 0 for a login the server does not know, so none of the refused attempts
        // reached account creation.
        assertEquals(0, server.userIdOf(login));

        pickAvatar();
        click(R.id.iv_aggree_protocol);
        click(R.id.tv_confirm);
        waitFor(() -> top() instanceof DialogsActivity);
        int id = server.userIdOf(login);
        assertEquals(id, UserConfig.getInstance(0).getClientUserId());
        // The avatar upload finishes after sign-up, so the test waits until the server records a
        // photo for the new user.
        waitFor(() -> server.user(id).photo != null);
    }

    /**
     * Writes a 40x40 PNG to the cache, opens the avatar chooser, clicks the gallery entry and
     * answers the recorded pick intent with that file's URI; the add icon must then be gone.
     */
    private void pickAvatar() throws Exception {
        File image = new File(ApplicationLoader.applicationContext.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(R.id.fl_head_view);
        AppHarness.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LocaleController.getString("FromGalley", R.string.FromGalley));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.iv_add).getVisibility());
    }

    @Test
    public void registerExistingAccountShowsServerError() throws Exception {
        String login = AppHarness.newAccount("secret123");
        click(R.id.tv_register);
        type(R.id.et_account, login);
        type(R.id.et_password, "abc12345");
        click(R.id.iv_aggree_protocol);
        // The login already exists, so the server's refusal must show as the IdHasExist toast.
        click(R.id.tv_confirm);
        assertToast("IdHasExist", R.string.IdHasExist);
    }

    @Test
    public void agreementLinkShowsTermsFromAssets() {
        click(R.id.tv_register);
        TextView agreement = activity.findViewById(R.id.tv_agreement);
        android.text.Spanned text = (android.text.Spanned) agreement.getText();
        // The first clickable span in the agreement text is treated as the terms link; it must
        // push AgreementActivity with a non-empty content argument.
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(agreement);
        ShadowLooper.idleMainLooper();
        assertTrue(top() instanceof AgreementActivity);
        assertTrue(top().getArguments().getString("content").length() > 0);
    }

    @Test
    public void forgotPasswordSendsResetLink() throws Exception {
        String login = AppHarness.newAccount("secret123");
        click(R.id.tv_forget_password);
        assertTrue(top() instanceof ForgetPasswordActivity);
        // Empty, malformed and unknown addresses each give their own toast; only the account's own
        // address reaches the sent screen and leaves a link in the server's mail record.
        click(R.id.tv_send_email);
        assertToast("EmailCannotBeNull", R.string.EmailCannotBeNull);
        type(R.id.et_email, "not-an-email");
        click(R.id.tv_send_email);
        assertToast("InvalidEmail", R.string.InvalidEmail);
        type(R.id.et_email, "no.body+1@mail.test");
        click(R.id.tv_send_email);
        assertToast("EmailNotExist", R.string.EmailNotExist);
        type(R.id.et_email, login + "@mail.test");
        click(R.id.tv_send_email);
        waitFor(() -> top() instanceof SentEmailActivity);
        assertNotNull(server.lastMailLink(login + "@mail.test"));
    }
}
