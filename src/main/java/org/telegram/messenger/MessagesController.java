package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;

import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class MessagesController {

    public static final int UPDATE_MASK_NAME = 1;
    public static final int UPDATE_MASK_ALL = 0xffff;

    private static final MessagesController[] Instance = new MessagesController[3];
    private final ConcurrentHashMap<Integer, TLRPC.User> users = new ConcurrentHashMap<>();
    private final int currentAccount;
    private String pushToken;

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

    public void cleanup() {
        users.clear();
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
