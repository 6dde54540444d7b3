/*
 * Holds the signed-in user of each of up to three accounts, each in its own preferences file:
 * "userconfig" for account 0, and "userconfig1" or "userconfig2" for the others. loadConfig reads
 * the id, the sync flag and the user, stored as Gson JSON. It then gives the id to
 * ConnectionsManager and, when a user was stored, registers it with MessagesController and starts
 * updates. Field reads and writes hold the instance's lock, and calls to other managers happen
 * after the lock is released.
 */
package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

/** The logged-in user of an account, kept in SharedPreferences across restarts. */
public class UserConfig {

    /**
     * Static and shared by all accounts; UserObject uses it to pick the account for isVip and
     * setDigitalId. It is 0 until set.
     */
    public static int selectedAccount;
    private static final UserConfig[] Instance = new UserConfig[3];

    /**
     * getClientUserId does not read this field: it returns the current user's id, or 0. The field
     * is what gets saved and what is handed to ConnectionsManager on load.
     */
    public int clientUserId;
    public boolean syncContacts = true;
    private TLRPC.User currentUser;
    private final int currentAccount;

    public static UserConfig getInstance(int num) {
        synchronized (Instance) {
            if (Instance[num] == null) {
                Instance[num] = new UserConfig(num);
            }
            return Instance[num];
        }
    }

    private UserConfig(int account) {
        currentAccount = account;
    }

    private SharedPreferences preferences() {
        return ApplicationLoader.applicationContext.getSharedPreferences(currentAccount == 0 ? "userconfig" : "userconfig" + currentAccount, Context.MODE_PRIVATE);
    }

    /** Also saves SharedConfig, whose lock settings some screens save through here. */
    public void saveConfig(boolean withFile) {
        synchronized (this) {
            SharedPreferences.Editor editor = preferences().edit();
            editor.putInt("clientUserId", clientUserId);
            editor.putBoolean("syncContacts", syncContacts);
            if (currentUser != null) {
                // Written through ConnectionsManager.gson, which adds the "_" class member, so
                // loadConfig rebuilds the same TLRPC subclass.
                editor.putString("user", ConnectionsManager.gson.toJson(currentUser, TLRPC.User.class));
            } else {
                editor.remove("user");
            }
            // commit blocks until the file is written.
            editor.commit();
        }
        // Runs after the lock is released, on every call whatever the flag.
        SharedConfig.saveConfig();
    }

    public void loadConfig() {
        synchronized (this) {
            SharedPreferences preferences = preferences();
            clientUserId = preferences.getInt("clientUserId", 0);
            syncContacts = preferences.getBoolean("syncContacts", true);
            String user = preferences.getString("user", null);
            currentUser = user == null ? null : ConnectionsManager.gson.fromJson(user, TLRPC.User.class);
        }
        // Runs even when no user is stored, passing the stored id (0 when none) on for the
        // X-User-Id header.
        ConnectionsManager.getInstance(currentAccount).setUserId(clientUserId);
        if (currentUser != null) {
            MessagesController.getInstance(currentAccount).putUser(currentUser, true);
            MessagesController.getInstance(currentAccount).startUpdates();
        }
    }

    /**
     * True whenever a user object is held, whatever clientUserId holds.
     */
    public boolean isClientActivated() {
        synchronized (this) {
            return currentUser != null;
        }
    }

    public int getClientUserId() {
        synchronized (this) {
            return currentUser != null ? currentUser.id : 0;
        }
    }

    public TLRPC.User getCurrentUser() {
        synchronized (this) {
            return currentUser;
        }
    }

    public void setCurrentUser(TLRPC.User user) {
        boolean signIn;
        synchronized (this) {
            // True only on the change from no user to a user, so replacing one user with another
            // does not start updates a second time.
            signIn = currentUser == null;
            currentUser = user;
            // user must not be null. Nothing here saves the change; saveConfig has to be called to
            // keep it across restarts.
            clientUserId = user.id;
        }
        if (signIn) {
            MessagesController.getInstance(currentAccount).startUpdates();
        }
    }

    public void clearConfig() {
        synchronized (this) {
            currentUser = null;
            clientUserId = 0;
            syncContacts = true;
        }
        // With currentUser now null, saveConfig removes the "user" key. It also saves
        // SharedConfig.
        saveConfig(true);
    }
}
