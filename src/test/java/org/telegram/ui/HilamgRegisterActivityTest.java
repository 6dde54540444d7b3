/*
 * Drives the registration screen from a fresh, signed-out LaunchActivity through to the chat list.
 * Input checks come first: username, then password, then the agreement, and no account is created
 * until all three pass. A successful register signs in the new id and opens phone binding with the
 * chats tab hidden. Binding then checks an empty phone and a wrong code before the real code from
 * the server opens the dialogs screen.
 */
package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.telegram.AppHarness.clickText;
import static org.telegram.AppHarness.find;
import static org.telegram.AppHarness.server;
import static org.telegram.AppHarness.waitFor;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.telegram.AppHarness;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBarLayout;

import java.util.List;

/** Another version's register screen; nothing opens it, so the test does. */
@RunWith(RobolectricTestRunner.class)
public class HilamgRegisterActivityTest {

    @Test
    public void registerBindsPhoneThenOpensChats() throws Exception {
        AppHarness.startServer();
        // No sign-in here; registering is what signs the account in.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ActionBarLayout layout = activity.getActionBarLayout();
        layout.presentFragment(new HilamgRegisterActivity(), false);
        View root = layout.getLastFragment().getFragmentView();
        List<EditText> fields = find(root, EditText.class);
        String confirm = LocaleController.getString("Confirm", R.string.Confirm);

        // This username is rejected, and the toast confirms which check failed.
        fields.get(0).setText("1abcdefg");
        clickText(root, confirm);
        waitFor(() -> LocaleController.getString("UsernameInvalid", R.string.UsernameInvalid).equals(ShadowToast.getTextOfLatestToast()));
        // "h" plus up to eight digits from nanoTime, a login unique on the shared server.
        String login = "h" + System.nanoTime() % 100000000;
        fields.get(0).setText(login);
        // A password of letters only fails the password check.
        fields.get(1).setText("abcdefgh");
        clickText(root, confirm);
        waitFor(() -> LocaleController.getString("InvalidPassword", R.string.InvalidPassword).equals(ShadowToast.getTextOfLatestToast()));
        fields.get(1).setText("abc12345");
        clickText(root, confirm);
        waitFor(() -> LocaleController.getString("MustAgreeProtocol", R.string.MustAgreeProtocol).equals(ShadowToast.getTextOfLatestToast()));
        // userIdOf returns 0: nothing was registered while the agreement was unticked.
        assertEquals(0, server.userIdOf(login));

        // The protocol line is the TextView whose text holds a ClickableSpan; calling its first
        // span opens the protocol page.
        TextView protocol = find(root, TextView.class).stream().filter(t -> t.getText() instanceof Spanned
                && ((Spanned) t.getText()).getSpans(0, t.length(), ClickableSpan.class).length > 0).findFirst().get();
        Spanned spanned = (Spanned) protocol.getText();
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(protocol);
        assertTrue(layout.getLastFragment() instanceof WebviewActivity);
        layout.closeLastFragment();

        // The last ImageView in the form is tapped to tick the agreement before confirming again.
        find(root, ImageView.class).get(find(root, ImageView.class).size() - 1).performClick();
        clickText(root, confirm);
        waitFor(() -> layout.getLastFragment() instanceof HilamgBindPhoneActivity);
        int id = server.userIdOf(login);
        // Registration sets the new id as the client user of account 0.
        assertEquals(id, UserConfig.getInstance(0).getClientUserId());
        // The chats tab stays hidden until a phone is bound.
        assertFalse(activity.findViewById(R.id.bt_chats).isShown());

        View bind = layout.getLastFragment().getFragmentView();
        List<EditText> phone = find(bind, EditText.class);
        // Asking for a code with an empty phone only shows the prompt toast.
        clickText(bind, LocaleController.getString("GetCode", R.string.GetCode));
        waitFor(() -> LocaleController.getString("PleaseInputPhoneNumber", R.string.PleaseInputPhoneNumber).equals(ShadowToast.getTextOfLatestToast()));
        phone.get(0).setText("8613800000001");
        clickText(bind, LocaleController.getString("GetCode", R.string.GetCode));
        waitFor(() -> LocaleController.getString("CodeSent", R.string.CodeSent).equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code is rejected before the real one is used.
        phone.get(1).setText("1");
        clickText(bind, LocaleController.getString("Done", R.string.Done));
        waitFor(() -> LocaleController.getString("InvalidCode", R.string.InvalidCode).equals(ShadowToast.getTextOfLatestToast()));
        // The server's last code sent to that number completes binding.
        phone.get(1).setText(server.lastPhoneCode("8613800000001"));
        clickText(bind, LocaleController.getString("Done", R.string.Done));
        waitFor(() -> layout.getLastFragment() instanceof HilamgDialogsActivity);
        assertTrue(activity.findViewById(R.id.bt_chats).isShown());
        // The bound number is stored on the server's user record.
        assertEquals("8613800000001", server.user(id).phone);
    }
}
