package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.HashMap;

/** The local cache of an account: users, chats and messages, kept in memory. */
public class MessagesStorage {

    private static final MessagesStorage[] Instance = new MessagesStorage[3];
    private final int currentAccount;
    private final DispatchQueue storageQueue = new DispatchQueue("storageQueue");
    /** Messages seen by this account, by id. */
    private final HashMap<Integer, TLRPC.Message> messages = new HashMap<>();

    public static MessagesStorage getInstance(int num) {
        synchronized (Instance) {
            if (Instance[num] == null) {
                Instance[num] = new MessagesStorage(num);
            }
            return Instance[num];
        }
    }

    private MessagesStorage(int account) {
        currentAccount = account;
    }

    /** Nothing is kept on disk; the memory of MessagesController is cleared by its own cleanup. */
    public void cleanup(boolean isLogin) {
        synchronized (messages) {
            messages.clear();
        }
    }

    /** No photo lists are kept here; the user's new photo comes with putUsersAndChats. */
    public void clearUserPhotos(int uid) {
    }

    public void putUsersAndChats(ArrayList<TLRPC.User> users, ArrayList<TLRPC.Chat> chats, boolean withTransaction, boolean useQueue) {
        MessagesController.getInstance(currentAccount).putUsers(users, true);
    }

    public DispatchQueue getStorageQueue() {
        return storageQueue;
    }

    /** A message loaded again keeps the destroy time that this device gave it. */
    public void putMessages(ArrayList<TLRPC.Message> list) {
        synchronized (messages) {
            for (TLRPC.Message message : list) {
                TLRPC.Message old = messages.put(message.id, message);
                if (old != null && message.destroyDuring == 0) {
                    message.destroyDuring = old.destroyDuring;
                }
            }
        }
    }

    /** The newest message kept here for the dialog, or null. */
    public TLRPC.Message getLastMessage(long dialogId) {
        TLRPC.Message last = null;
        synchronized (messages) {
            for (TLRPC.Message message : messages.values()) {
                if (message.to_id != null && message.to_id.user_id == dialogId && (last == null || message.id > last.id)) {
                    last = message;
                }
            }
        }
        return last;
    }

    /** Drops the messages; returns the ids of the dialogs they were in. */
    public ArrayList<Long> markMessagesAsDeleted(ArrayList<Integer> ids, boolean useQueue, int channelId) {
        ArrayList<Long> dialogIds = new ArrayList<>();
        synchronized (messages) {
            for (Integer id : ids) {
                TLRPC.Message message = messages.remove(id);
                if (message != null && message.to_id != null) {
                    long did = channelId != 0 ? -channelId : message.to_id.chat_id != 0 ? -message.to_id.chat_id : message.to_id.user_id;
                    if (!dialogIds.contains(did)) {
                        dialogIds.add(did);
                    }
                }
            }
        }
        return dialogIds;
    }

    /** The dialogs whose last message was deleted show the newest one left. */
    public void updateDialogsWithDeletedMessages(ArrayList<Integer> ids, ArrayList<Long> dialogIds, boolean useQueue, int channelId) {
        if (dialogIds == null || dialogIds.isEmpty()) {
            return;
        }
        AndroidUtilities.runOnUIThread(() -> MessagesController.getInstance(currentAccount).updateDialogsAfterDelete(ids, dialogIds));
    }

    /** The mute state is kept in the notification settings, which are what is read; no copy is kept here. */
    public void setDialogFlags(long did, long flags) {
    }
}
