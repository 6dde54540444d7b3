/*
 * Drives the account screens reached from the me tab: changing and binding email, the Hilamg
 * variants of those screens, changing the phone number, editing the profile and sending feedback.
 * Before each test a new account signs in through AppHarness and the me tab is opened. The tests
 * then work on whichever fragment is on top of the ActionBarLayout, finding its views by id, by
 * type or by text and clicking action-bar items by id. Results are checked against toasts, the top
 * fragment and the user, extras and feedback records the server keeps.
 */
package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.AppHarness.server;
import static org.telegram.AppHarness.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellalix.hilamg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.telegram.AppHarness;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Cells.TextCell;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    private LaunchActivity activity;
    private String login;
    private int me;

    /**
     * Runs before every test, so login and me always belong to a freshly signed-in account and the
     * me tab is already shown.
     */
    @Before
    public void signIn() throws Exception {
        login = AppHarness.newAccount("secret123");
        activity = AppHarness.signIn(login, "secret123");
        me = AppHarness.userId();
        activity.findViewById(R.id.bt_mine).performClick();
    }

    private BaseFragment top() {
        return activity.getActionBarLayout().getLastFragment();
    }

    /**
     * Searches only the top fragment's view, so an id that also exists on a screen lower in the
     * stack is not matched.
     */
    private View view(int id) {
        return top().getFragmentView().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void menu(int id) {
        top().getActionBar().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void assertToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void assertToast(int res) {
        assertToast(activity.getString(res));
    }

    /**
     * Runs the looper first so that a popup opened by the last click is registered, asserts that
     * the latest popup is showing and returns its content for searching.
     */
    private View popup() {
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void changeEmailChecksPasswordOrRetypedEmailAndRebindsOnServer() throws Exception {
        String other = AppHarness.newAccount("secret123");
        click(R.id.mine_change_email);
        assertTrue(top() instanceof ChangeEmailActivity);
        // The mask keeps the login's first two characters and stars the rest before @mail.test;
        // for example, a 12-character login user123456x1 shows as us**********@mail.test.
        assertEquals(login.substring(0, 2) + "*".repeat(login.length() - 2) + "@mail.test", ((TextView) view(R.id.tv_email)).getText().toString());
        click(R.id.tv_confirm_change);
        assertToast(R.string.PasswordCannotBeNull);
        type(R.id.et_password, "wrong1234");
        click(R.id.tv_confirm_change);
        assertToast(R.string.AuthError);
        // The retype branch: a different address gives InputEmailNotMatch, while the current
        // address opens BindEmailActivity without any password.
        click(R.id.tv_change_email);
        type(R.id.et_email, "someone@mail.test");
        click(R.id.tv_confirm_email);
        assertToast(R.string.InputEmailNotMatch);
        type(R.id.et_email, login + "@mail.test");
        click(R.id.tv_confirm_email);
        assertTrue(top() instanceof BindEmailActivity);

        // Back on the me tab, the password branch is tried; with the right password
        // BindEmailActivity appears only after a wait.
        activity.getActionBarLayout().onBackPressed();
        click(R.id.mine_change_email);
        type(R.id.et_password, "secret123");
        click(R.id.tv_confirm_change);
        waitFor(() -> top() instanceof BindEmailActivity);
        click(R.id.tv_send_email);
        assertToast(R.string.EmailCannotBeNull);
        type(R.id.et_email, "not-an-email");
        click(R.id.tv_send_email);
        assertToast(R.string.InvalidEmail);
        // An address that belongs to another account gives EmailHasExist; the new address contains
        // me, so it is unique for each run, and the server must store it and record a mail link.
        type(R.id.et_email, other + "@mail.test");
        click(R.id.tv_send_email);
        assertToast(R.string.EmailHasExist);
        type(R.id.et_email, "fre.sh+" + me + "@mail.test");
        click(R.id.tv_send_email);
        waitFor(() -> top() instanceof SentEmailActivity);
        assertEquals("fre.sh+" + me + "@mail.test", server.user(me).email);
        assertNotNull(server.lastMailLink("fre.sh+" + me + "@mail.test"));
    }

    @Test
    public void accountWithoutEmailBindsOneThenChangesItInTheSameSession() throws Exception {
        String bare = "bare" + me;
        // A null email creates an account without one; clearing the config lets the next sign-in
        // replace the session from setUp.
        int bareId = server.createAccount(bare, "secret123", "Bare", null);
        UserConfig.getInstance(0).clearConfig();
        activity = AppHarness.signIn(bare, "secret123");
        activity.findViewById(R.id.bt_mine).performClick();
        click(R.id.mine_change_email);
        // With no email on record, the change entry goes straight to BindEmailActivity; once an
        // address is bound, the same entry opens ChangeEmailActivity.
        assertTrue(top() instanceof BindEmailActivity);
        type(R.id.et_email, "first" + me + "@mail.test");
        click(R.id.tv_send_email);
        waitFor(() -> top() instanceof SentEmailActivity);
        assertEquals("first" + me + "@mail.test", server.user(bareId).email);

        activity.getActionBarLayout().onBackPressed();
        click(R.id.mine_change_email);
        assertTrue(top() instanceof ChangeEmailActivity);
        // The bound address is masked the same way: with me 42 the name is first42, shown as
        // fi*****@mail.test.
        assertEquals("fi" + "*".repeat(("first" + me).length() - 2) + "@mail.test", ((TextView) view(R.id.tv_email)).getText().toString());
        type(R.id.et_password, "secret123");
        click(R.id.tv_confirm_change);
        waitFor(() -> top() instanceof BindEmailActivity);
        type(R.id.et_email, "second" + me + "@mail.test");
        click(R.id.tv_send_email);
        waitFor(() -> top() instanceof SentEmailActivity);
        assertEquals("second" + me + "@mail.test", server.user(bareId).email);
    }

    @Test
    public void hilamgTwinsShowMaskedEmailAndRebindIt() throws Exception {
        String other = AppHarness.newAccount("secret123");
        // The Hilamg screens are pushed directly, and their views are found by type and text
        // instead of id; menu(1) is the action that sends.
        activity.getActionBarLayout().presentFragment(new HilamgChangeEmailActivity(), false);
        ShadowLooper.idleMainLooper();
        String masked = login.substring(0, 2) + "*".repeat(login.length() - 2) + "@mail.test";
        assertTrue(AppHarness.find(top().getFragmentView(), TextView.class).stream().anyMatch(t -> masked.contentEquals(t.getText())));
        AppHarness.clickText(top().getFragmentView(), activity.getString(R.string.ChangeRecoveryEmail));
        assertTrue(top() instanceof HilamgBindEmailActivity);
        EditText email = AppHarness.find(top().getFragmentView(), EditText.class).get(0);
        menu(1);
        assertToast(R.string.EmailCannotBeNull);
        email.setText("a@b");
        menu(1);
        assertToast(R.string.InvalidEmail);
        email.setText(other + "@mail.test");
        menu(1);
        // Same order of checks as the plain bind screen, but here an address taken by another
        // account gives CodeExistsEmail.
        assertToast(R.string.CodeExistsEmail);
        email.setText("tw.in+" + me + "@mail.test");
        menu(1);
        waitFor(() -> top() instanceof SentEmailActivity);
        assertEquals("tw.in+" + me + "@mail.test", server.user(me).email);

        // a second change in the same session rebinds from the new email
        activity.getActionBarLayout().presentFragment(new HilamgBindEmailActivity(), false);
        ShadowLooper.idleMainLooper();
        AppHarness.find(top().getFragmentView(), EditText.class).get(0).setText("third" + me + "@mail.test");
        menu(1);
        // No screen change is asserted for the second rebind, so the test waits on the server's
        // stored email itself.
        waitFor(() -> ("third" + me + "@mail.test").equals(server.user(me).email));
    }

    @Test
    public void changePhoneWithCountryAndCode() throws Exception {
        int other = server.createAccount("taken" + me, "secret123", "Taken", null);
        // This other account owns 447700900999, so the first code exchange below must hit a number
        // that is already taken.
        server.setPhone(other, "447700900999");
        click(R.id.mine_change_phone);
        assertTrue(top() instanceof ChangePhoneFinalActivity);
        // The second clickable span in the agreement text (index 1) is the one expected to open
        // AgreementActivity with content.
        TextView agree = (TextView) view(R.id.tv_agree);
        ((Spanned) agree.getText()).getSpans(0, agree.length(), ClickableSpan.class)[1].onClick(agree);
        ShadowLooper.idleMainLooper();
        assertTrue(top() instanceof AgreementActivity);
        assertTrue(top().getArguments().getString("content").length() > 0);
        activity.getActionBarLayout().onBackPressed();

        click(R.id.rl_country);
        assertTrue(top() instanceof CountrySelectActivity);
        // The row is chosen by its 英国 label among the TextCells; picking it returns to the phone
        // screen showing 英国(+44).
        AppHarness.find(top().getFragmentView(), TextCell.class).stream()
                .filter(cell -> AppHarness.find(cell, TextView.class).stream().anyMatch(t -> "英国".contentEquals(t.getText())))
                .findFirst().get().performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(top() instanceof ChangePhoneFinalActivity);
        assertEquals("英国(+44)", ((TextView) view(R.id.tv_country)).getText().toString());

        // The full number is the dial code followed by the typed digits: 44 and 7700900999 give
        // 447700900999, the key for the server's last code.
        type(R.id.et_input_phone, "7700900999");
        click(R.id.tv_get_code);
        // Waits until the server holds a code for the number and the get-code button is disabled
        // for its cooldown.
        waitFor(() -> server.lastPhoneCode("447700900999") != null && !view(R.id.tv_get_code).isEnabled());
        type(R.id.et_input_code, server.lastPhoneCode("447700900999"));
        click(R.id.tv_next);
        // With a valid code for the taken number, the refusal comes as this literal text rather
        // than a string resource.
        assertToast("该手机号已经注册，可直接登录");

        // Moving the looper clock 61 seconds goes past the cooldown, so the button is enabled
        // again for the second number.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(view(R.id.tv_get_code).isEnabled());
        type(R.id.et_input_phone, "7700900123");
        click(R.id.tv_get_code);
        waitFor(() -> server.lastPhoneCode("447700900123") != null && !view(R.id.tv_get_code).isEnabled());
        // A wrong code such as 1 gives InvalidCode; the server's own code then shows the success
        // panel and sets the new number both on the server and in the local UserConfig.
        type(R.id.et_input_code, "1");
        click(R.id.tv_next);
        assertToast(R.string.InvalidCode);
        type(R.id.et_input_code, server.lastPhoneCode("447700900123"));
        click(R.id.tv_next);
        waitFor(() -> view(R.id.ll_change_suc).getVisibility() == View.VISIBLE);
        assertEquals("447700900123", server.user(me).phone);
        assertEquals("447700900123", UserConfig.getInstance(0).getCurrentUser().phone);
        click(R.id.tv_done);
        assertTrue(top() instanceof MineActivity);
    }

    @Test
    public void editUserInfoLoadsEditsAvatarAndSaves() throws Exception {
        // The server is held, so the profile has not come yet when a value is picked.
        synchronized (server) {
            // The profile screen is opened and the sex popup used while the server cannot reply,
            // so the choice shows on tvSex before any loaded profile reaches the screen.
            click(R.id.mine_edit_user_info);
            click(R.id.flSex);
            AppHarness.clickText(popup(), activity.getString(R.string.Women));
            assertEquals(activity.getString(R.string.Women), ((TextView) view(R.id.tvSex)).getText().toString());
        }
        assertTrue(top() instanceof EditUserInfoActivity);
        String nick = server.user(me).nick_name;
        // Once the lock is released the profile arrives, and the shown nick must match the
        // server's.
        waitFor(() -> nick.contentEquals(((TextView) view(R.id.tvNickName)).getText()));
        // The city and label lists come after the profile.
        AppHarness.waitForAnswers();
        // Saving with nothing changed must leave the editor on top, unlike the final save, which
        // returns to MineActivity.
        menu(10);
        assertTrue(top() instanceof EditUserInfoActivity);

        // Nick, phone and introducer each open EditTagActivity, where menu(10) confirms and
        // carries the text back to the editor.
        click(R.id.flNickName);
        assertTrue(top() instanceof EditTagActivity);
        type(R.id.etInput, "New Nick");
        menu(10);
        assertEquals("New Nick", ((TextView) view(R.id.tvNickName)).getText().toString());
        click(R.id.flSex);
        AppHarness.clickText(popup(), activity.getString(R.string.Women));
        click(R.id.flDisposition);
        // The popup is kept in grid so that two labels can be ticked before its confirm; they show
        // as Quiet/Gamer and are later saved as two labels.
        View grid = popup();
        AppHarness.clickText(grid, "Quiet");
        AppHarness.clickText(grid, "Gamer");
        grid.findViewById(R.id.tvConfirm).performClick();
        assertEquals("Quiet/Gamer", ((TextView) view(R.id.tvDisposition)).getText().toString());
        click(R.id.flCity);
        // The city, birthday and height popups are confirmed with their default values: some city,
        // 1990-07-16 and 170cm.
        popup().findViewById(R.id.tvConfirm).performClick();
        String city = ((TextView) view(R.id.tvCity)).getText().toString();
        assertFalse(city.isEmpty());
        click(R.id.flBirthday);
        popup().findViewById(R.id.tvConfirm).performClick();
        assertEquals("1990-07-16", ((TextView) view(R.id.tvBirthday)).getText().toString());
        click(R.id.flHeight);
        popup().findViewById(R.id.tvConfirm).performClick();
        assertEquals("170cm", ((TextView) view(R.id.tvHeight)).getText().toString());
        click(R.id.flPhoneNumber);
        type(R.id.etInput, "13900000000");
        menu(10);
        click(R.id.flIntroducer);
        type(R.id.etInput, "friend42");
        menu(10);

        // A 60x40 image is picked as the avatar; the upload is awaited on the server, whose stored
        // avatar URL must contain _320_.
        File image = new File(ApplicationLoader.applicationContext.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(R.id.ivHeadPhoto);
        AppHarness.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.FromGalley));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        waitFor(() -> server.extras(me).avatar_url != null);
        assertTrue(server.extras(me).avatar_url.contains("_320_"));
        assertToast(R.string.UpdateAvatarSuccess);

        // The final save must return to MineActivity; the saved sex is 2 for the Women choice, and
        // 170cm is stored as the number 170.
        menu(10);
        waitFor(() -> top() instanceof MineActivity);
        TLRPC.TL_userExtras saved = server.extras(me);
        assertEquals("New Nick", saved.nick_name);
        assertEquals(2, saved.sex);
        assertEquals(2, saved.labels.size());
        assertEquals(city, saved.city);
        assertEquals("1990-07-16", saved.birthday);
        assertEquals(170, saved.height);
        assertEquals("friend42", saved.parent_id);
        assertTrue(saved.avatar_url.contains("_320_"));
        assertEquals(LocaleController.getString("EditUserInfoSuccess", R.string.EditUserInfoSuccess), ShadowToast.getTextOfLatestToast());

        // opened again, the screen shows what was saved
        click(R.id.mine_edit_user_info);
        // Reopening the screen must load the saved phone number, so the test waits until
        // tvPhoneNumber shows it.
        waitFor(() -> "13900000000".contentEquals(((TextView) view(R.id.tvPhoneNumber)).getText()));
    }

    @Test
    public void feedbackNeedsContentThenServerKeepsIt() throws Exception {
        click(R.id.mine_feedback);
        assertTrue(top() instanceof FeedbackActivity);
        // Next starts disabled; after a type is chosen, three spaces already enable it and
        // clearing the text disables it again.
        assertFalse(view(R.id.tv_next).isEnabled());
        // Idling lets the RecyclerView lay out its rows, so the third row (child 2) exists to be
        // clicked.
        ShadowLooper.idleMainLooper();
        ((RecyclerView) view(R.id.recyclerview)).getChildAt(2).performClick();
        type(R.id.et_content, "   ");
        assertTrue(view(R.id.tv_next).isEnabled());
        type(R.id.et_content, "");
        assertFalse(view(R.id.tv_next).isEnabled());
        type(R.id.et_content, "Chats load slowly");
        type(R.id.et_phone, "13800000000");
        click(R.id.tv_next);
        // The dialog appears once sending has finished; the last feedback the server kept must
        // carry the id 100002 for the third row, plus the typed content and phone.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TLRPC.AuthFeedBackRequest sent = server.feedback().get(server.feedback().size() - 1);
        assertEquals(100002, sent.feedback_id);
        assertEquals("Chats load slowly", sent.content);
        assertEquals("13800000000", sent.phone_number);
        // Dismissing the dialog must close the feedback screen and leave MineActivity on top.
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(top() instanceof MineActivity);
    }
}
