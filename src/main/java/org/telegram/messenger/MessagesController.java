package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.util.LongSparseArray;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class MessagesController {

    public static final int UPDATE_MASK_NAME = 1;
    /** A chat's title or members were loaded (updateInterfaces). */
    public static final int UPDATE_MASK_CHAT = 16;
    public static final int UPDATE_MASK_ALL = 0xffff;

    private static final MessagesController[] Instance = new MessagesController[3];
    private final ConcurrentHashMap<Integer, TLRPC.User> users = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, TLRPC.TL_userFull> fullUsers = new ConcurrentHashMap<>();
    private final java.util.Set<Integer> loadingFullUsers = ConcurrentHashMap.newKeySet();
    /** No blocked list is kept here (see getBlockedUsers), so it stays empty. */
    public SparseIntArray blockedUsers = new SparseIntArray();
    private final ConcurrentHashMap<Integer, TLRPC.Chat> chats = new ConcurrentHashMap<>();
    /** The dialogs of the user, pinned first, then newest first; used on the main thread. */
    public ArrayList<TLRPC.TL_dialog> dialogs = new ArrayList<>();
    public LongSparseArray<TLRPC.TL_dialog> dialogs_dict = new LongSparseArray<>();
    /** The group dialogs (id minus the chat id), as the last dialogs answer gave them. */
    public ArrayList<TLRPC.Dialog> dialogsGroupsOnly = new ArrayList<>();
    /** The last message of each dialog, by dialog id. */
    public LongSparseArray<MessageObject> dialogMessage = new LongSparseArray<>();
    private final int currentAccount;
    private String pushToken;
    private static final int UPDATES_INTERVAL = 3000;
    /** The newest message id seen here; -1 until the first dialogs answer after sign-in. */
    private int lastMessageId = -1;
    private final Runnable updatesTask = new Runnable() {
        @Override
        public void run() {
            if (UserConfig.getInstance(currentAccount).isClientActivated()) {
                loadDialogs();
                AndroidUtilities.runOnUIThread(this, UPDATES_INTERVAL);
            }
        }
    };
    /** The host of share links, as the server's config names it; none here, so callers use their default. */
    public String linkPrefix;

    public static MessagesController getInstance(int num) {
        synchronized (Instance) {
            if (Instance[num] == null) {
                Instance[num] = new MessagesController(num);
            }
            return Instance[num];
        }
    }

    private MessagesController(int account) {
        currentAccount = account;
    }

    public static SharedPreferences getGlobalMainSettings() {
        return ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getNotificationsSettings(int account) {
        return ApplicationLoader.applicationContext.getSharedPreferences(account == 0 ? "Notifications" : "Notifications" + account, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getGlobalNotificationsSettings() {
        return ApplicationLoader.applicationContext.getSharedPreferences("Notifications", Context.MODE_PRIVATE);
    }

    public boolean putUser(TLRPC.User user, boolean fromCache) {
        if (user == null) {
            return false;
        }
        users.put(user.id, user);
        UserConfig userConfig = UserConfig.getInstance(currentAccount);
        if (!fromCache && user.id == userConfig.getClientUserId()) {
            // The signed-in user's screens read UserConfig: it keeps the newest copy.
            userConfig.setCurrentUser(user);
            userConfig.saveConfig(false);
        }
        return true;
    }

    public void putUsers(ArrayList<TLRPC.User> list, boolean fromCache) {
        if (list != null) {
            for (TLRPC.User user : list) {
                putUser(user, fromCache);
            }
        }
    }

    public TLRPC.User getUser(Integer id) {
        return id == null ? null : users.get(id);
    }

    /** Muted for ever (notify2_ 2) or until a time still to come (notify2_ 3 and notifyuntil_). */
    public boolean isDialogMuted(long dialogId) {
        SharedPreferences preferences = getNotificationsSettings(currentAccount);
        int type = preferences.getInt("notify2_" + dialogId, 0);
        return type == 2 || type == 3 && preferences.getInt("notifyuntil_" + dialogId, 0) > ConnectionsManager.getInstance(currentAccount).getCurrentTime();
    }

    public void putChat(TLRPC.Chat chat, boolean fromCache) {
        if (chat != null) {
            chats.put(chat.id, chat);
        }
    }

    public TLRPC.Chat getChat(Integer id) {
        return id == null ? null : chats.get(id);
    }

    /** Asks the server for the chat and keeps it (and its users) in memory. */
    public void loadFullChat(int chatId, int classGuid, boolean force) {
        TLRPC.TL_messages_getFullChat req = new TLRPC.TL_messages_getFullChat();
        req.chat_id = chatId;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC.TL_messages_chatFull) {
                TLRPC.TL_messages_chatFull res = (TLRPC.TL_messages_chatFull) response;
                AndroidUtilities.runOnUIThread(() -> {
                    putUsers(res.users, false);
                    for (TLRPC.Chat chat : res.chats) {
                        putChat(chat, false);
                    }
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateInterfaces, UPDATE_MASK_CHAT);
                });
            }
        });
    }

    /** The peer of a dialog: a user, or the group chat whose id is minus id. */
    public TLRPC.InputPeer getInputPeer(int id) {
        if (id < 0) {
            TLRPC.InputPeer chat = new TLRPC.TL_inputPeerChat();
            chat.chat_id = -id;
            return chat;
        }
        TLRPC.InputPeer peer = new TLRPC.TL_inputPeerUser();
        peer.user_id = id;
        TLRPC.User user = getUser(id);
        if (user != null) {
            peer.access_hash = user.access_hash;
        }
        return peer;
    }

    /**
     * Asks the server for the dialogs with their last messages; posts dialogsNeedReload. After the
     * first answer, the messages newer than any seen here are posted as didReceivedNewMessages.
     */
    public void loadDialogs() {
        TLRPC.TL_messages_getDialogs req = new TLRPC.TL_messages_getDialogs();
        req.limit = 100;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (!(response instanceof TLRPC.TL_messages_dialogs)) {
                return;
            }
            TLRPC.TL_messages_dialogs res = (TLRPC.TL_messages_dialogs) response;
            AndroidUtilities.runOnUIThread(() -> {
                putUsers(res.users, false);
                for (TLRPC.Chat chat : res.chats) {
                    putChat(chat, false);
                }
                MessagesStorage.getInstance(currentAccount).putMessages(res.messages);
                dialogs.clear();
                dialogs_dict.clear();
                dialogsGroupsOnly.clear();
                dialogMessage.clear();
                for (TLRPC.Message message : res.messages) {
                    MessageObject object = new MessageObject(currentAccount, message, false, false);
                    dialogMessage.put(object.getDialogId(), object);
                }
                for (TLRPC.TL_dialog dialog : res.dialogs) {
                    dialogs.add(dialog);
                    dialogs_dict.put(dialog.id, dialog);
                    if (dialog.id < 0) {
                        dialogsGroupsOnly.add(dialog);
                    }
                }
                sortDialogs();
                int seen = lastMessageId;
                for (TLRPC.TL_dialog dialog : dialogs) {
                    lastMessageId = Math.max(lastMessageId, dialog.top_message);
                }
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogsNeedReload);
                for (int a = 0; seen >= 0 && a < dialogs.size(); a++) {
                    long did = dialogs.get(a).id;
                    if (dialogs.get(a).top_message > seen) {
                        getHistory(did, 100, objects -> {
                            objects.removeIf(object -> object.getId() <= seen);
                            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.didReceivedNewMessages, did, objects);
                        });
                    }
                }
            });
        });
    }

    /** Loads the dialogs every few seconds while a user is signed in; ends on sign-out. */
    public void startUpdates() {
        ApplicationLoader.applicationHandler.removeCallbacks(updatesTask);
        AndroidUtilities.runOnUIThread(updatesTask, UPDATES_INTERVAL);
    }

    /** Pinned first, then by the date of the last message, newest first. */
    private void sortDialogs() {
        java.util.Collections.sort(dialogs, (a, b) -> {
            if (a.pinned != b.pinned) {
                return a.pinned ? -1 : 1;
            }
            MessageObject ma = dialogMessage.get(a.id);
            MessageObject mb = dialogMessage.get(b.id);
            int da = ma != null ? ma.messageOwner.date : 0;
            int db = mb != null ? mb.messageOwner.date : 0;
            return da != db ? Integer.compare(db, da) : Integer.compare(mb != null ? mb.getId() : 0, ma != null ? ma.getId() : 0);
        });
    }

    /** Total of the dialogs' unread messages. */
    public int getUnreadCount() {
        int count = 0;
        for (TLRPC.TL_dialog dialog : dialogs) {
            count += dialog.unread_count;
        }
        return count;
    }

    /** Asks the server for the messages of a dialog; posts messagesDidLoad(dialogId, list oldest first, classGuid). */
    public void loadMessages(long dialogId, int count, int classGuid) {
        getHistory(dialogId, count, objects -> NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messagesDidLoad, dialogId, objects, classGuid));
    }

    /** The newest messages of a dialog, oldest first, on the main thread. */
    private void getHistory(long dialogId, int count, java.util.function.Consumer<ArrayList<MessageObject>> onLoad) {
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = getInputPeer((int) dialogId);
        req.limit = count;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (!(response instanceof TLRPC.TL_messages_messages)) {
                return;
            }
            TLRPC.TL_messages_messages res = (TLRPC.TL_messages_messages) response;
            AndroidUtilities.runOnUIThread(() -> {
                putUsers(res.users, false);
                MessagesStorage.getInstance(currentAccount).putMessages(res.messages);
                ArrayList<MessageObject> objects = new ArrayList<>();
                for (TLRPC.Message message : res.messages) {
                    objects.add(0, new MessageObject(currentAccount, message, true, false));
                }
                onLoad.accept(objects);
            });
        });
    }

    /** Marks the dialog read here and on the server. */
    public void markDialogAsRead(long dialogId, int maxId) {
        TLRPC.TL_dialog dialog = dialogs_dict.get(dialogId);
        if (dialog != null && dialog.unread_count != 0) {
            dialog.unread_count = 0;
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogsNeedReload);
        }
        TLRPC.TL_messages_readHistory req = new TLRPC.TL_messages_readHistory();
        req.peer = getInputPeer((int) dialogId);
        req.max_id = maxId;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, null);
    }

    /** A message sent or received becomes its dialog's last message; posts dialogsNeedReload. */
    public void updateDialogWithMessage(MessageObject message) {
        long did = message.getDialogId();
        TLRPC.TL_dialog dialog = dialogs_dict.get(did);
        if (dialog == null) {
            dialog = new TLRPC.TL_dialog();
            dialog.id = did;
            dialogs.add(dialog);
            dialogs_dict.put(did, dialog);
            // The server's dialog carries what only it knows, such as the session key.
            loadDialogs();
        }
        dialog.top_message = message.getId();
        dialogMessage.put(did, message);
        sortDialogs();
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogsNeedReload);
    }

    /** After messages were deleted: each dialog whose last message went shows its newest one left here. */
    public void updateDialogsAfterDelete(ArrayList<Integer> messages, ArrayList<Long> dialogIds) {
        for (long did : dialogIds) {
            MessageObject last = dialogMessage.get(did);
            if (last == null || !messages.contains(last.getId())) {
                continue;
            }
            TLRPC.Message newest = MessagesStorage.getInstance(currentAccount).getLastMessage(did);
            if (newest == null) {
                dialogMessage.remove(did);
            } else {
                dialogMessage.put(did, new MessageObject(currentAccount, newest, false, false));
            }
            TLRPC.TL_dialog dialog = dialogs_dict.get(did);
            if (dialog != null) {
                dialog.top_message = newest == null ? 0 : newest.id;
            }
        }
        sortDialogs();
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogsNeedReload);
    }

    /** This program has no secret chats. */
    public TLRPC.EncryptedChat getEncryptedChat(int id) {
        return null;
    }

    /** The full user once loaded; until then null, and it is asked from the server (userInfoDidLoaded follows). */
    public TLRPC.TL_userFull getUserFull(int uid) {
        TLRPC.TL_userFull full = fullUsers.get(uid);
        if (full == null) {
            loadFullUser(uid);
        }
        return full;
    }

    private void loadFullUser(int uid) {
        if (!loadingFullUsers.add(uid)) {
            return;
        }
        TLRPC.TL_users_getFullUser req = new TLRPC.TL_users_getFullUser();
        req.id = new TLRPC.TL_inputUser();
        req.id.user_id = uid;
        req.id.access_hash = getInputPeer(uid).access_hash;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loadingFullUsers.remove(uid);
            if (response instanceof TLRPC.TL_userFull) {
                fullUsers.put(uid, (TLRPC.TL_userFull) response);
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.userInfoDidLoaded, uid, response);
            }
        }));
    }

    /** A load only fills the cache when it answers; nothing to cancel. */
    public void cancelLoadFullUser(int uid) {
    }

    /** Every chat of this program may be opened. */
    public boolean checkCanOpenChat(Bundle bundle, BaseFragment fragment) {
        return true;
    }

    /** Pins or unpins the dialog here and on the server; a dialog not listed yet is added. */
    public boolean pinDialog(long did, boolean pin, TLRPC.InputPeer peer, long taskId) {
        TLRPC.TL_dialog dialog = dialogs_dict.get(did);
        if (dialog == null) {
            dialog = new TLRPC.TL_dialog();
            dialog.id = did;
            dialogs.add(dialog);
            dialogs_dict.put(did, dialog);
        }
        dialog.pinned = pin;
        sortDialogs();
        TLRPC.TL_messages_toggleDialogPin req = new TLRPC.TL_messages_toggleDialogPin();
        req.peer = peer != null ? peer : getInputPeer((int) did);
        req.pinned = pin;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, null);
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogsNeedReload);
        return true;
    }

    /** Clears the dialog's messages (onlyHistory 1) or deletes the dialog (0), here and on the server. */
    public void deleteDialog(long did, int onlyHistory) {
        dialogMessage.remove(did);
        TLRPC.TL_dialog dialog = dialogs_dict.get(did);
        if (dialog != null) {
            dialog.unread_count = 0;
            dialog.top_message = 0;
            if (onlyHistory == 0) {
                dialogs.remove(dialog);
                dialogs_dict.remove(did);
            }
        }
        TLRPC.TL_messages_deleteHistory req = new TLRPC.TL_messages_deleteHistory();
        req.peer = getInputPeer((int) did);
        req.just_clear = onlyHistory == 1;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, null);
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogsNeedReload);
    }

    public void cleanup() {
        lastMessageId = -1;
        users.clear();
        fullUsers.clear();
        chats.clear();
        dialogs.clear();
        dialogs_dict.clear();
        dialogsGroupsOnly.clear();
        dialogMessage.clear();
    }

    /** Blocked users live on the server; this program keeps no list of its own. */
    public void getBlockedUsers(boolean cache) {
    }

    /** No proxy is set in this program. */
    public void checkProxyInfo(boolean reset) {
    }

    /** This program's server gives no promoted chat. */
    public void checkPromoInfo(boolean reset) {
    }

    public void registerForPush(String token) {
        pushToken = token;
    }
}
