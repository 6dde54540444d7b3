/*
 * Drives the chat profile screen end to end under Robolectric. Each test creates accounts on the
 * harness server and signs one in through ScreenSteps. It then reaches the profile from an open
 * chat and checks both what the screen shows and what the server recorded afterwards.
 * openChatProfile and pinWorksBeforeTheFirstMessage both end in openFromChat, which requires a
 * ChatActivity on top, so a test must already be inside a chat when it calls it. setUp only starts
 * the server; the id and login fields are filled by the test itself.
 */
package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.telegram.AppHarness.server;
import static org.telegram.AppHarness.waitFor;

import android.view.View;

import com.vellalix.hilamg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.AppHarness;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Cells.DialogCell;
import org.telegram.ui.Components.dialog.SessionSecretDialog;
import org.telegram.ui.profile.NewProfileActivity;
import org.telegram.util.TgConstantUtils;

import java.util.List;

/** The chat's profile (NewChatProfileActivity), opened by the chat's top menu "more". */
@RunWith(RobolectricTestRunner.class)
public class ChatProfileTest extends ScreenSteps {

    /**
     * Set by openChatProfile; a test reading them must call it first, because they stay 0 or null
     * until then.
     */
    private int annId, megId;
    private String annLogin;

    @Before
    public void setUp() throws Exception {
        // Runs before each test; account creation and every server call below depend on it.
        AppHarness.startServer();
    }

    /** Meg signs in with Ann, a contact who wrote to her, and opens the chat's profile from the chat. */
    private void openChatProfile() throws Exception {
        // account() writes the new login into the one-element array and returns the id. Ann's
        // login is kept because the username and email rows are built from it.
        String[] ann = new String[1], meg = new String[1];
        annId = account("Ann", ann);
        annLogin = ann[0];
        megId = account("Meg", meg);
        // Being contacts with an incoming message gives Meg a dialog row to open. It also makes
        // Ann a contact, which decides the action button's label later.
        server.makeContacts(annId, megId);
        server.sendMessage(annId, megId, "hello there");
        signIn(meg[0]);
        // The chats list fills in after sign-in, so the test waits for a DialogCell before
        // clicking the first one. That row is Ann's, as she is Meg's only dialog.
        waitFor(() -> !AppHarness.find(last().getFragmentView(), DialogCell.class).isEmpty());
        click(AppHarness.find(last().getFragmentView(), DialogCell.class).get(0));
        openFromChat();
    }

    private void openFromChat() {
        assertTrue(last() instanceof ChatActivity);
        // Opens the chat's top menu and takes its about entry; the assertions on either side pin
        // down which screen is on top before and after.
        menu(1);
        click(R.id.tv_top_about);
        assertTrue(last() instanceof NewChatProfileActivity);
    }

    @Test
    public void chatProfileShowsThePeerAndItsSettings() throws Exception {
        openChatProfile();
        assertEquals("Ann", text(R.id.tv_nickname));
        // Both rows follow from annLogin: the username row is a fixed label plus the login, and
        // the email row is the login at mail.test.
        assertEquals("Hilamg号:" + annLogin, text(R.id.tv_username));
        assertEquals(annLogin + "@mail.test", text(R.id.tv_email));
        assertEquals("No signature yet", text(R.id.tv_signature));
        assertEquals("发送消息", text(R.id.tv_action));
        assertTrue(view(R.id.tv_action).isShown());

        // Muting is checked on the server rather than on the switch, by waiting until Meg's
        // mute-until time for Ann reaches Integer.MAX_VALUE.
        click(R.id.civ_notification);
        waitFor(() -> server.muteUntil(megId, annId) == Integer.MAX_VALUE);
        // Turning read-then-destroy on stores index 0 for Ann, and the duration row shows that
        // index as 5.
        click(R.id.civ_read_then_destroy);
        assertEquals(0, TgConstantUtils.getDestroyTimeIndex(annId));
        assertEquals("5", text(R.id.tv_duration));
        click(R.id.civ_session_secret);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SessionSecretDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // Searching for a word of the seeded message lists it, and tapping that row leads back
        // into a chat.
        click(R.id.civ_search_history);
        assertTrue(last() instanceof SearchHistoryActivity);
        type("there");
        waitFor(() -> texts().contains("hello there"));
        click(row(AppHarness.find(last().getFragmentView(), androidx.recyclerview.widget.RecyclerView.class).get(0), "hello there"));
        assertTrue(last() instanceof ChatActivity);
    }

    @Test
    public void chatProfileReportsClearsAndDeletes() throws Exception {
        openChatProfile();
        // A report passes through two dialogs, a reason and then a confirmation, and the server's
        // latest logged request is checked. Picking Fraud gives feedback_type 2 and feedback_id
        // 200001, and report_user carries Ann's id as a string.
        click(R.id.civ_complaint_reporting);
        clickInDialog("Fraud");
        clickInDialog("OK");
        waitToast("Report sent");
        List<TLRPC.AuthFeedBackRequest> feedback = server.feedback();
        TLRPC.AuthFeedBackRequest report = feedback.get(feedback.size() - 1);
        assertEquals(2, report.feedback_type);
        assertEquals(200001, report.feedback_id);
        assertEquals(String.valueOf(annId), report.report_user);

        // Clearing is checked twice: the toast appears, and the server's message list for the pair
        // becomes empty.
        click(R.id.civ_clear_history);
        clickInDialog("Delete");
        waitToast("History cleared");
        waitFor(() -> server.messages(megId, annId).isEmpty());

        // Deleting the contact switches the action button to its non-contact label and hides the
        // clear-history row. The button then leads to the friend-request screen instead of a chat.
        click(R.id.civ_delete_contacts);
        clickInDialog("Delete");
        waitFor(() -> !server.isContact(megId, annId) && text(R.id.tv_action).equals("添加好友"));
        assertEquals(View.GONE, view(R.id.civ_clear_history).getVisibility());
        assertTrue(view(R.id.tv_action).isShown());
        click(R.id.tv_action);
        assertTrue(last() instanceof SendAgreeFriendActivity);
    }

    @Test
    public void pinWorksBeforeTheFirstMessage() throws Exception {
        // Bob and Meg are contacts but have no messages, so no dialog row exists; the chat has to
        // be reached through Bob's profile.
        String[] bob = new String[1], meg = new String[1];
        int bobId = account("Bob", bob);
        megId = account("Meg", meg);
        server.makeContacts(bobId, megId);
        signIn(meg[0]);
        // Pushes the profile directly, then waits for the name and grouping row to fill in before
        // its send-message button is used.
        present(new NewProfileActivity(userArgs(bobId)));
        waitFor(() -> text(R.id.tv_name).equals("Bob") && view(R.id.rl_grouping).getVisibility() == View.VISIBLE);
        click(R.id.tv_send_message);
        openFromChat();
        // Pinning is confirmed on the server first, so the switch is read only after the server
        // reports the dialog as pinned.
        click(R.id.civ_PinToTop);
        waitFor(() -> server.isPinned(megId, bobId));
        assertTrue(((org.telegram.ui.Components.CommonItemView) view(R.id.civ_PinToTop)).isSwitchChecked());
        // a contact's button goes back to the chat
        click(R.id.tv_action);
        assertTrue(last() instanceof ChatActivity);
    }
}
