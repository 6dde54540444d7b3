/*
 * Sends text messages for one account. sendMessage builds a TL_messages_sendMessage, adds a
 * self-destruct entity when TgConstantUtils gives the peer a positive time, and passes the request
 * to ConnectionsManager. The answer arrives on the network worker thread. An answer that is not a
 * message shows the error text as a toast. A message moves to the UI thread, where it is stored,
 * made the dialog's last message and announced through NotificationCenter.
 */
package org.telegram.messenger;

import android.net.Uri;

import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.util.TgConstantUtils;

import java.util.ArrayList;

public class SendMessagesHelper {

    /**
     * Three slots, so getInstance accepts account indexes 0 to 2; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final SendMessagesHelper[] Instance = new SendMessagesHelper[3];
    private final int currentAccount;

    public static class SendingMediaInfo {
        public Uri uri;
        public String path;
    }

    public static SendMessagesHelper getInstance(int num) {
        synchronized (Instance) {
            // Created lazily under the array's lock, so two threads asking for the same account
            // share one instance.
            if (Instance[num] == null) {
                Instance[num] = new SendMessagesHelper(num);
            }
            return Instance[num];
        }
    }

    private SendMessagesHelper(int account) {
        currentAccount = account;
    }

    /**
     * Sends a text message to a user. With a read-then-destroy time set for the peer it carries
     * the self-destruct entity. The stored message becomes the dialog's last one and is posted as
     * didReceivedNewMessages(dialogId, list).
     */
    public void sendMessage(String message, long peer) {
        TLRPC.TL_messages_sendMessage req = new TLRPC.TL_messages_sendMessage();
        // getInputPeer takes an int, so the long peer argument is cast down before the lookup.
        req.peer = MessagesController.getInstance(currentAccount).getInputPeer((int) peer);
        req.message = message;
        // A fresh value from the shared SecureRandom on each call, so sending the same text twice
        // still gives two different random_id values.
        req.random_id = Utilities.random.nextLong();
        int during = TgConstantUtils.getDestroyTimeDuring(peer);
        // Zero or a negative time means no entity, and the entities list stays empty.
        if (during > 0) {
            TLRPC.TL_messageEntitySelfDestruct entity = new TLRPC.TL_messageEntitySelfDestruct();
            entity.during = during;
            req.entities.add(entity);
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            // Also catches a null response. Every error, and every answer of another type, ends
            // here; when there is no error text the toast is empty.
            if (!(response instanceof TLRPC.Message)) {
                ToastUtil.show(error != null && error.text != null ? error.text : "");
                return;
            }
            TLRPC.Message sent = (TLRPC.Message) response;
            // The callback runs on ConnectionsManager's worker thread, so storage, dialog and
            // notification work is moved to the UI thread.
            AndroidUtilities.runOnUIThread(() -> {
                ArrayList<TLRPC.Message> list = new ArrayList<>();
                list.add(sent);
                MessagesStorage.getInstance(currentAccount).putMessages(list);
                MessageObject object = new MessageObject(currentAccount, sent, true, false);
                MessagesController.getInstance(currentAccount).updateDialogWithMessage(object);
                ArrayList<MessageObject> objects = new ArrayList<>();
                objects.add(object);
                // The dialog id comes from the MessageObject built from the server's message, not
                // from the peer argument.
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.didReceivedNewMessages, object.getDialogId(), objects);
            });
        });
    }
}
