/*
 * Exercises the chats list, the chat screen and the contacts tab against the harness server. Each
 * test seeds accounts, groups and messages on the server, signs in through ScreenSteps, then waits
 * until the UI and the server agree. The helpers share one pattern: find views in the fragment on
 * top of the stack, click, then idle the main looper so the next screen is pushed before it is
 * inspected. Several tests sign in a second account partway through to see the same conversation
 * from the other side, which is how delivery in both directions is checked.
 */
package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.telegram.AppHarness.server;
import static org.telegram.AppHarness.waitFor;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.AppHarness;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Cells.DialogCell;
import org.telegram.ui.Cells.UserCell;
import org.telegram.ui.Components.CommonItemView;
import org.telegram.ui.profile.NewProfileActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChatsTest extends ScreenSteps {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, because account() and every server call in this class need it.
        AppHarness.startServer();
    }

    /**
     * Used for accounts whose login the test never reads; the throwaway array receives the login
     * that account() writes.
     */
    private static int account(String nick) {
        return account(nick, new String[1]);
    }

    /**
     * Reads the DialogCells of whichever fragment is on top, so it means the chats list only while
     * that list is showing.
     */
    private List<DialogCell> dialogCells() {
        return AppHarness.find(last().getFragmentView(), DialogCell.class);
    }

    /** Opens the chat whose row shows the name, from the chats list. */
    private ChatActivity openChat(String name) {
        // Rows arrive asynchronously, so this waits until some row's texts contain the name, then
        // clicks the first such row. Idling the looper lets the push finish, so last() is the new
        // chat; the cast fails if any other screen ends up on top.
        waitFor(() -> dialogCells().stream().anyMatch(cell -> texts(cell).contains(name)));
        dialogCells().stream().filter(cell -> texts(cell).contains(name)).findFirst().get().performClick();
        ShadowLooper.idleMainLooper();
        return (ChatActivity) last();
    }

    private void send(String text) {
        // Types into the input and clicks the view whose text is Send. Nothing here waits, so
        // callers wait for the outcome themselves.
        type(text);
        AppHarness.clickText(last().getFragmentView(), "Send");
    }

    @Test
    public void dialogListShowsNewestFirstAndOpensChat() throws Exception {
        String[] me = new String[1];
        int meId = account("Meg", me);
        server.sendMessage(account("Bob"), meId, "Hello from Bob");
        server.sendMessage(account("Cid"), meId, "Hi from Cid");
        signIn(me[0]);

        // Two senders give two rows. Cid's row, holding the later message, sorts first, and its
        // texts include the unread count 1.
        waitFor(() -> dialogCells().size() == 2);
        assertTrue(texts(dialogCells().get(0)).containsAll(List.of("Cid", "Hi from Cid", "1")));
        assertTrue(texts(dialogCells().get(1)).containsAll(List.of("Bob", "Hello from Bob")));

        ChatActivity chat = openChat("Cid");
        assertEquals("Cid", chat.getActionBar().getTitleTextView().getText().toString());
        waitFor(() -> texts(chat.getFragmentView()).contains("Hi from Cid"));
    }

    @Test
    public void sentMessagesShowInChatAndInPeersDialogList() throws Exception {
        String[] me = new String[1], peer = new String[1];
        int meId = account("Meg", me);
        int bobId = account("Bob", peer);
        server.sendMessage(bobId, meId, "Hello from Bob");
        signIn(me[0]);
        ChatActivity chat = openChat("Bob");

        send("first one");
        send("second one");
        // The server count of 3 is Bob's message plus the two just sent.
        waitFor(() -> texts(chat.getFragmentView()).containsAll(List.of("Hello from Bob", "first one", "second one")));
        assertEquals(3, server.messages(bobId, meId).size());

        // Signing in as Bob shows the dialog from his side: one row with Meg's name, the newest
        // text and an unread count of 2 for the two unread messages.
        signIn(peer[0]);
        waitFor(() -> dialogCells().size() == 1 && texts(dialogCells().get(0)).containsAll(List.of("Meg", "second one", "2")));
        ChatActivity peerChat = openChat("Meg");
        waitFor(() -> texts(peerChat.getFragmentView()).containsAll(List.of("first one", "second one")));
    }

    @Test
    public void messagesFromOthersArriveWhileChatAndListAreOpen() throws Exception {
        String[] me = new String[1];
        int meId = account("Meg", me);
        int bobId = account("Bob");
        int cidId = account("Cid");
        server.sendMessage(cidId, meId, "Old from Cid");
        server.sendMessage(bobId, meId, "Hello from Bob");
        signIn(me[0]);
        ChatActivity chat = openChat("Bob");
        waitFor(() -> texts(chat.getFragmentView()).contains("Hello from Bob"));

        // Messages pushed while the chat is open must each appear exactly once and after the older
        // message. The indexOf and frequency checks catch duplicated or reordered updates.
        server.sendMessage(bobId, meId, "one");
        server.sendMessage(bobId, meId, "two");
        waitFor(() -> texts(chat.getFragmentView()).containsAll(List.of("one", "two")));
        List<String> shown = texts(chat.getFragmentView());
        assertTrue(shown.indexOf("Hello from Bob") < shown.indexOf("one") && shown.indexOf("one") < shown.indexOf("two"));
        assertEquals(1, java.util.Collections.frequency(shown, "one"));
        assertEquals(1, java.util.Collections.frequency(shown, "two"));

        back();
        // The badge is the second child of the chats tab button's parent. After leaving Bob's read
        // chat it shows 1, for Cid's unread message. It rises to 2 when Cid's new message arrives,
        // while Cid's row moves to the top with its own count of 2.
        TextView badge = (TextView) ((android.view.ViewGroup) activity.findViewById(R.id.bt_chats).getParent()).getChildAt(1);
        waitFor(() -> texts(dialogCells().get(0)).contains("two") && "1".contentEquals(badge.getText()));
        server.sendMessage(cidId, meId, "New from Cid");
        waitFor(() -> texts(dialogCells().get(0)).containsAll(List.of("Cid", "New from Cid", "2")));
        waitFor(() -> badge.isShown() && "2".contentEquals(badge.getText()));
    }

    @Test
    public void groupChatShowsSendersAndReachesEveryMember() throws Exception {
        String[] me = new String[1];
        int meId = account("Meg", me), bobId = account("Bob"), cidId = account("Cid");
        // Sending to -hikers, the negated group id, addresses the Hikers group; Cyclists gets no
        // message.
        int hikers = server.createGroup("Hikers", meId, bobId, cidId);
        server.createGroup("Cyclists", meId, bobId);
        server.sendMessage(bobId, -hikers, "Trail at nine");
        signIn(me[0]);

        // Hikers sorts first because it holds the only message, which its row counts as 1 unread.
        waitFor(() -> dialogCells().size() == 2);
        assertTrue(texts(dialogCells().get(0)).containsAll(List.of("Hikers", "Trail at nine", "1")));
        assertTrue(texts(dialogCells().get(1)).contains("Cyclists"));
        ChatActivity chat = openChat("Hikers");
        assertEquals("Hikers", chat.getActionBar().getTitleTextView().getText().toString());
        // In a group chat, a received bubble's texts join the sender's name and the message with a
        // newline.
        waitFor(() -> texts(chat.getFragmentView()).contains("Bob\nTrail at nine"));

        send("Bringing water");
        waitFor(() -> texts(chat.getFragmentView()).contains("Bringing water"));
        // Every member's copy of the group history has the new text at index 1, after Bob's
        // message at index 0. This proves one send reached all three members.
        for (int member : new int[]{meId, bobId, cidId}) {
            assertEquals("Bringing water", server.messages(member, -hikers).get(1).message);
        }

        menu(1);
        assertTrue(chat.isGroup());
        // In a group, the menu shows the notify entry but hides the read-then-destroy and phone
        // entries.
        assertTrue(view(R.id.tv_top_notify).isShown());
        assertFalse(view(R.id.rl_top_read_then_destroy).isShown());
        assertFalse(view(R.id.rl_top_phone).isShown());
    }

    @Test
    public void muteAndUnmuteChat() throws Exception {
        String[] me = new String[1];
        int meId = account("Meg", me);
        int bobId = account("Bob");
        server.sendMessage(bobId, meId, "Hello from Bob");
        signIn(me[0]);
        openChat("Bob");
        menu(1);

        // Mute is a toggle. The first tap stores notify2_<peer> = 2 locally at once, and the
        // server follows asynchronously. The second tap stores 0; reading it with a default of -1
        // proves the key was written rather than simply missing.
        AppHarness.clickText(last().getFragmentView(), "Mute");
        assertEquals(2, MessagesController.getNotificationsSettings(0).getInt("notify2_" + bobId, 0));
        waitFor(() -> server.muteUntil(meId, bobId) == Integer.MAX_VALUE);

        AppHarness.clickText(last().getFragmentView(), "Mute");
        assertEquals(0, MessagesController.getNotificationsSettings(0).getInt("notify2_" + bobId, -1));
        waitFor(() -> server.muteUntil(meId, bobId) == 0);
    }

    @Test
    public void readThenDestroyMessageGoesAfterItsTime() throws Exception {
        String[] me = new String[1], peer = new String[1];
        int meId = account("Meg", me);
        int bobId = account("Bob", peer);
        server.sendMessage(bobId, meId, "Hello from Bob");
        signIn(me[0]);
        openChat("Bob");
        menu(1);
        // The entry opens a sheet, and its switch is turned on before sending. The next message
        // therefore carries a self-destruct entity with a duration of 5 as its first entity.
        AppHarness.clickText(last().getFragmentView(), "Read-then-destroy");
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.civ_read_then_destroy).performClick();
        assertTrue(((CommonItemView) sheet.findViewById(R.id.civ_read_then_destroy)).isSwitchChecked());
        sheet.dismiss();
        send("burn after reading");
        waitFor(() -> server.messages(bobId, meId).size() == 2);
        TLRPC.Message sent = server.messages(bobId, meId).get(1);
        assertEquals(5, ((TLRPC.TL_messageEntitySelfDestruct) sent.entities.get(0)).during);

        // As Bob, the message is still shown after 4 seconds of idle clock and is gone after the
        // fifth, while the earlier plain message stays. The server then drops it too, leaving one
        // message.
        signIn(peer[0]);
        ChatActivity chat = openChat("Meg");
        waitFor(() -> texts(chat.getFragmentView()).contains("burn after reading"));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(texts(chat.getFragmentView()).contains("burn after reading"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(texts(chat.getFragmentView()).contains("burn after reading"));
        assertTrue(texts(chat.getFragmentView()).contains("Hello from Bob"));
        waitFor(() -> server.messages(bobId, meId).size() == 1);
    }

    @Test
    public void sessionKeyShowsAndNoKeyShowsMessage() throws Exception {
        String[] me = new String[1];
        int meId = account("Meg", me);
        int bobId = account("Bob");
        int cidId = account("Cid");
        server.makeContacts(meId, cidId);
        server.sendMessage(bobId, meId, "Hello from Bob");
        signIn(me[0]);
        ChatActivity chat = openChat("Bob");
        // The chat shows the pair's server key on a tappable line of a fixed label plus the key.
        // Its dialog repeats the key and shows the QR image.
        String key = server.sessionKey(meId, bobId);
        AppHarness.clickText(chat.getFragmentView(), "私密对话密钥: " + key);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(key, ((TextView) dialog.findViewById(R.id.tv_session_secret)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ivQrcodePhoto).getVisibility());
        dialog.dismiss();

        // a contact with no dialog yet, from the contacts tab through the profile
        activity.findViewById(R.id.bt_contacts).performClick();
        // Cid is Meg's only contact, so the list has exactly one UserCell, and tapping it opens
        // Cid's profile.
        waitFor(() -> last() instanceof ContactsActivity && AppHarness.find(last().getFragmentView(), UserCell.class).size() == 1);
        AppHarness.find(last().getFragmentView(), UserCell.class).get(0).performClick();
        ShadowLooper.idleMainLooper();
        waitFor(() -> last().getFragmentView().findViewById(R.id.tv_send_message) != null);
        last().getFragmentView().findViewById(R.id.tv_send_message).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(last() instanceof ChatActivity);
        // With no dialog yet there is no key: the line is the bare label, and the dialog shows the
        // no-key text and hides the QR image.
        AppHarness.clickText(last().getFragmentView(), "私密对话密钥: ");
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("No session key yet", ((TextView) dialog.findViewById(R.id.tv_session_secret)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.ivQrcodePhoto).getVisibility());
        dialog.dismiss();

        // the first message gives the dialog its key, shown without reopening the chat and
        // before the next poll (the clock stands still here)
        send("first words");
        // The expected key is read from the server after the send, so this passes only once the
        // new dialog has a key and the chat shows it.
        waitFor(() -> texts().contains("私密对话密钥: " + server.sessionKey(meId, cidId)), 0);
    }

    @Test
    @Config(qualifiers = "h640dp") // the list's header and three rows above the tab bar
    public void contactsListShowsContactsByNameAndOpensProfile() throws Exception {
        String[] me = new String[1];
        int meId = account("Meg", me);
        // Three contacts go into the list, while Dan only sends a request. The list therefore has
        // three rows, and the new-friend bubble shows 1.
        server.makeContacts(meId, account("张三"));
        int bobId = account("Bob");
        server.makeContacts(meId, bobId);
        server.makeContacts(meId, account("Li Si"));
        server.requestContact(account("Dan"), meId, "Dan here");
        signIn(me[0]);
        activity.findViewById(R.id.bt_contacts).performClick();

        waitFor(() -> last() instanceof ContactsActivity && AppHarness.find(last().getFragmentView(), UserCell.class).size() == 3);
        List<String> names = new ArrayList<>();
        for (UserCell cell : AppHarness.find(last().getFragmentView(), UserCell.class)) {
            names.add(texts(cell).get(0));
        }
        // Each cell's first text is its name: Latin names come alphabetically and the Han-script
        // name comes last.
        assertEquals(List.of("Bob", "Li Si", "张三"), names);
        waitFor(() -> "1".contentEquals(((TextView) last().getFragmentView().findViewById(R.id.newFriendBubble)).getText()));

        // The first row is Bob, so the profile must receive his id under user_id.
        AppHarness.find(last().getFragmentView(), UserCell.class).get(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(last() instanceof NewProfileActivity);
        assertEquals(bobId, last().getArguments().getInt("user_id"));
    }
}
