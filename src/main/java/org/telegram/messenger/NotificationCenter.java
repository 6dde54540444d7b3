/*
 * Routes events from senders to the observers registered for an event id, with one center per
 * account and a separate global one. Observers register with addObserver and leave with
 * removeObserver, and postNotificationName calls each of them with the id, this center's account
 * number and the arguments. A post made off the main thread is queued to the main thread, so the
 * observer lists are only read there.
 */
package org.telegram.messenger;

import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;

/** Delivers notifications to the observers of an id, always on the main thread. */
public class NotificationCenter {

    /**
     * Ids are numbered from 1 in the order the constants are declared, so ClickUpdate is 1 and
     * ContactNumPush is 2; adding a constant in the middle shifts every id after it.
     */
    private static int totalEvents = 1;
    public static final int ClickUpdate = totalEvents++;
    public static final int ContactNumPush = totalEvents++;
    public static final int FileDidFailUpload = totalEvents++;
    public static final int FileDidUpload = totalEvents++;
    public static final int SearchHistoryMove = totalEvents++;
    public static final int ShoppingMallUpdate = totalEvents++;
    public static final int addContacts = totalEvents++;
    public static final int blockedUsersDidLoaded = totalEvents++;
    public static final int botInfoDidLoaded = totalEvents++;
    public static final int closeChatProfile = totalEvents++;
    public static final int closeChats = totalEvents++;
    public static final int closeDigital = totalEvents++;
    public static final int contactsDidLoaded = totalEvents++;
    public static final int delContacts = totalEvents++;
    public static final int dialogsNeedReload = totalEvents++;
    public static final int destroySettingChanged = totalEvents++;
    public static final int didReceivedNewMessages = totalEvents++;
    public static final int didSetPasscode = totalEvents++;
    public static final int encryptedChatCreated = totalEvents++;
    public static final int encryptedChatUpdated = totalEvents++;
    public static final int mainUserInfoChanged = totalEvents++;
    public static final int mediaCountDidLoaded = totalEvents++;
    public static final int messagesDeleted = totalEvents++;
    public static final int messagesDidLoad = totalEvents++;
    public static final int moveGroupName = totalEvents++;
    public static final int paymentFinished = totalEvents++;
    public static final int peerSettingsDidLoaded = totalEvents++;
    public static final int setReceiptAmount = totalEvents++;
    public static final int toggleSessionSecretShowMessage = totalEvents++;
    public static final int updateInterfaces = totalEvents++;
    public static final int userInfoDidLoaded = totalEvents++;

    /**
     * Built when the class loads, with UserConfig.selectedAccount at that moment as the account it
     * reports to observers.
     */
    private static final NotificationCenter globalInstance = new NotificationCenter();
    private static final SparseArray<NotificationCenter> instances = new SparseArray<>();
    private final SparseArray<ArrayList<NotificationCenterDelegate>> observers = new SparseArray<>();
    private final int currentAccount;

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, int account, Object... args);
    }

    private NotificationCenter() {
        this(UserConfig.selectedAccount);
    }

    private NotificationCenter(int account) {
        currentAccount = account;
    }

    /**
     * The lock guards the instances map: one center per account number, made on first use, so
     * asking twice for account 1 returns the same object.
     */
    public static synchronized NotificationCenter getInstance(int num) {
        NotificationCenter center = instances.get(num);
        if (center == null) {
            center = new NotificationCenter(num);
            instances.put(num, center);
        }
        return center;
    }

    public static NotificationCenter getGlobalInstance() {
        return globalInstance;
    }

    public void postNotificationName(int id, Object... args) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The same id and arguments are posted again later on the main thread, so observers
            // run after this call has returned.
            AndroidUtilities.runOnUIThread(() -> postNotificationName(id, args));
            return;
        }
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) {
            return;
        }
        // A copy is walked, so an observer may remove itself or add another during the call; an
        // observer added during delivery is not called for the current post.
        for (NotificationCenterDelegate delegate : new ArrayList<>(list)) {
            delegate.didReceivedNotification(id, currentAccount, args);
        }
    }

    public void addObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(id, list);
        }
        // Duplicates are skipped, so an observer added twice gets one call per post and one
        // removeObserver drops it.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public void removeObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list != null) {
            // Removing an absent observer does nothing, and an emptied list stays in the map.
            list.remove(observer);
        }
    }
}
