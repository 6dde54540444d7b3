/*
 * Walks contact requests between freshly created accounts and checks both the UI text and the
 * contact state on the AppHarness server. ScreenSteps supplies the steps used here: creating
 * accounts, signing in as a login, presenting screens and reading or clicking views of the top
 * fragment. Each test sends or seeds requests, switches between the accounts involved and follows
 * the request rows into their detail, agree and refuse screens. One test also reports a user and
 * sets a remark on a profile.
 */
package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.telegram.AppHarness.server;
import static org.telegram.AppHarness.waitFor;

import android.view.View;

import com.vellalix.hilamg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.AppHarness;
import org.telegram.messenger.MessagesController;
import org.telegram.ui.profile.EditNickNameActivity;
import org.telegram.ui.profile.NewProfileActivity;

/**
 * Contact requests: sent from a profile, listed by NewFriendActivity (from the contacts tab's
 * header) and by its twin HilamgContactApplyActivity (opened directly), agreed or refused, on the
 * stand-in's state.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestsTest extends ScreenSteps {

    @Before
    public void setUp() throws Exception {
        // Each test starts the server before creating its accounts.
        AppHarness.startServer();
    }

    private View list() {
        // The request list in the top fragment, looked up again on each call because the top
        // screen changes.
        return view(R.id.recyclerView);
    }

    @Test
    public void requestFromProfileIsAgreedFromTheList() throws Exception {
        // One-element arrays receive the generated logins from account, so later signIn calls can
        // switch to that user.
        String[] ann = new String[1], meg = new String[1];
        int annId = account("Ann", ann);
        int megId = account("Meg", meg);
        server.sendMessage(megId, annId, "Hi, Meg here");
        signInSeeing(ann[0], megId);

        present(new NewProfileActivity(userArgs(megId)));
        waitFor(() -> text(R.id.tv_name).equals("Meg"));
        assertEquals("Hilamg号：" + meg[0], text(R.id.tv_user_name));
        // Meg is not yet Ann's contact, so the add button and report row are visible and the
        // grouping row is hidden. The same rows are checked the other way after agreement.
        assertEquals(View.VISIBLE, view(R.id.tv_add_contact).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.civ_complaint_reporting).getVisibility());
        assertEquals(View.GONE, view(R.id.rl_grouping).getVisibility());

        // the report row reports her as the chat's profile does
        assertTrue(view(R.id.civ_complaint_reporting).isShown());
        click(R.id.civ_complaint_reporting);
        clickInDialog("Fraud");
        clickInDialog("OK");
        waitToast("Report sent");
        // The newest feedback entry is the report just sent; its report_user is the reported id as
        // a string.
        org.telegram.tgnet.TLRPC.AuthFeedBackRequest report = server.feedback().get(server.feedback().size() - 1);
        assertEquals(200001, report.feedback_id);
        assertEquals(String.valueOf(megId), report.report_user);

        // a remark for someone who is not a contact yet
        menu(11);
        assertTrue(last() instanceof EditNickNameActivity);
        // The grouping row of the remark editor is hidden for a non-contact.
        assertEquals(View.GONE, view(R.id.rl_group).getVisibility());
        ((android.widget.EditText) view(R.id.et_first_name)).setText("Boss");
        menu(10);
        // After saving, the profile shows the remark "Boss" in place of the name.
        waitFor(() -> last() instanceof NewProfileActivity && text(R.id.tv_name).equals("Boss"));

        click(R.id.tv_add_contact);
        // The add button opens a form where the request text is typed before sending.
        assertTrue(last() instanceof AddFriendProfileActivity);
        type("It's Ann");
        AppHarness.clickText(last().getFragmentView(), "Send");
        waitToast("Request sent");
        assertTrue(last() instanceof NewProfileActivity);

        // Switches to Meg's account to see the incoming request.
        signIn(meg[0]);
        openNewFriends();
        waitFor(() -> texts().contains("It's Ann"));
        // The row's agree button opens a confirmation screen that still shows the request text.
        click(row(list(), "It's Ann").findViewById(R.id.tv_agree));
        assertTrue(last() instanceof SendAgreeFriendActivity);
        assertTrue(texts().contains("It's Ann"));
        AppHarness.clickText(last().getFragmentView(), "Agree");
        waitToast("Added to contacts");
        // Agreement makes the contact on both sides.
        assertTrue(server.isContact(megId, annId) && server.isContact(annId, megId));
        waitFor(() -> last() instanceof NewFriendActivity && texts().contains("Agreed"));

        // an agreed row opens the new contact's profile
        waitFor(() -> MessagesController.getInstance(0).getUser(annId).contact);
        click(row(list(), "Ann"));
        assertTrue(last() instanceof NewProfileActivity);
        assertEquals(View.VISIBLE, view(R.id.rl_grouping).getVisibility());
        assertEquals(View.GONE, view(R.id.tv_add_contact).getVisibility());
    }

    @Test
    public void openedRequestIsRefusedOrAgreed() throws Exception {
        String[] bob = new String[1], cid = new String[1], meg = new String[1];
        int bobId = account("Bob", bob);
        int cidId = account("Cid", cid);
        int megId = account("Meg", meg);
        // Two pending requests to Meg, one to be refused and one agreed.
        server.requestContact(bobId, megId, "Bob here");
        server.requestContact(cidId, megId, "Cid here");
        signIn(meg[0]);
        openNewFriends();
        waitFor(() -> texts().contains("Bob here") && texts().contains("Cid here"));

        click(row(list(), "Bob"));
        assertTrue(last() instanceof FriendRequestActivity);
        assertEquals("Bob", text(R.id.tv_name));
        assertEquals("Bob here", text(R.id.tv_msg_content));
        // A user without a signature shows this placeholder.
        assertEquals("No signature yet", text(R.id.tv_signature_content));
        click(R.id.btn_refuse);
        waitToast("Done");
        // Refusing returns to the list, where Bob's row reads Rejected and no contact is made.
        waitFor(() -> last() instanceof NewFriendActivity && texts(row(list(), "Bob")).contains("Rejected"));
        assertFalse(server.isContact(megId, bobId));

        click(row(list(), "Cid"));
        click(R.id.btn_agree);
        // Agreeing from the detail screen still needs the confirmation screen's Agree.
        AppHarness.clickText(last().getFragmentView(), "Agree");
        waitFor(() -> server.isContact(cidId, megId));

        // the refused side sees the refusal
        signIn(bob[0]);
        openNewFriends();
        waitFor(() -> texts().contains("Rejected your friend request"));
        // For the sender, Meg's row has no agree button.
        assertEquals(View.GONE, row(list(), "Meg").findViewById(R.id.tv_agree).getVisibility());
    }

    @Test
    public void contactApplyViewsAndAcceptsPendingRequest() throws Exception {
        String[] dan = new String[1], eve = new String[1], meg = new String[1];
        int danId = account("Dan", dan);
        int eveId = account("Eve", eve);
        int megId = account("Meg", meg);
        server.requestContact(danId, megId, "Dan asks");
        // Meg's own outgoing request to Eve appears in the same list as Waiting.
        server.requestContact(megId, eveId, "Meg asks");
        signIn(meg[0]);
        present(new HilamgContactApplyActivity());
        View list = AppHarness.find(last().getFragmentView(), org.telegram.ui.Components.RecyclerListView.class).get(0);
        waitFor(() -> texts().contains("Dan asks") && texts().contains("Waiting"));

        // View opens the import-contact screen for Dan's request, where Agree accepts it.
        AppHarness.clickText(row(list, "Dan"), "View");
        assertTrue(last() instanceof HilamgImportContactActivity);
        assertTrue(texts().contains("Dan asks"));
        AppHarness.clickText(last().getFragmentView(), "Agree");
        waitFor(() -> server.isContact(megId, danId));
        // Back on the list, Dan's row changes to Added.
        waitFor(() -> last() instanceof HilamgContactApplyActivity && texts(row(list, "Dan")).contains("Added"));
    }
}
