package org.telegram.messenger;

import android.content.SharedPreferences;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

/** The notification settings of the dialogs, kept on the server. */
public class NotificationsController {

    private static final NotificationsController[] Instance = new NotificationsController[3];
    private final int currentAccount;

    public static NotificationsController getInstance(int num) {
        synchronized (Instance) {
            if (Instance[num] == null) {
                Instance[num] = new NotificationsController(num);
            }
            return Instance[num];
        }
    }

    private NotificationsController(int account) {
        currentAccount = account;
    }

    /** This program posts no notification for a dialog's messages (they come when a screen loads them): nothing to clear. */
    public void removeNotificationsForDialog(long dialogId) {
    }

    /**
     * Sends the dialog's stored setting to the server: "notify2_" 2 is muted for ever, 3 muted
     * until "notifyuntil_", anything else not muted.
     */
    public void updateServerNotificationsSettings(long dialogId) {
        SharedPreferences preferences = MessagesController.getNotificationsSettings(currentAccount);
        int notifyType = preferences.getInt("notify2_" + dialogId, 0);
        TLRPC.TL_account_updateNotifySettings req = new TLRPC.TL_account_updateNotifySettings();
        req.peer = new TLRPC.TL_inputNotifyPeer();
        req.peer.peer = MessagesController.getInstance(currentAccount).getInputPeer((int) dialogId);
        req.settings = new TLRPC.TL_inputPeerNotifySettings();
        if (notifyType == 2) {
            req.settings.mute_until = Integer.MAX_VALUE;
        } else if (notifyType == 3) {
            req.settings.mute_until = preferences.getInt("notifyuntil_" + dialogId, 0);
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, null);
    }
}
