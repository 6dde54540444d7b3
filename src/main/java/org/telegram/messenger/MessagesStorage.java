package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

/** The local cache of an account: users and chats, kept in memory. */
public class MessagesStorage {

    private static final MessagesStorage[] Instance = new MessagesStorage[3];
    private final int currentAccount;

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
    }

    /** No photo lists are kept here; the user's new photo comes with putUsersAndChats. */
    public void clearUserPhotos(int uid) {
    }

    public void putUsersAndChats(ArrayList<TLRPC.User> users, ArrayList<TLRPC.Chat> chats, boolean withTransaction, boolean useQueue) {
        MessagesController.getInstance(currentAccount).putUsers(users, true);
    }
}
