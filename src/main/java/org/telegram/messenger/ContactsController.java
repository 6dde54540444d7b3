package org.telegram.messenger;

import org.telegram.messenger.support.util.Pinyin;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.NewContacts;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ContactsController {

    private static final ContactsController[] Instance = new ContactsController[3];
    private final int currentAccount;
    /** The contacts as the server last listed them; used on the main thread. */
    public ArrayList<TLRPC.TL_contact> contacts = new ArrayList<>();

    public static ContactsController getInstance(int num) {
        synchronized (Instance) {
            if (Instance[num] == null) {
                Instance[num] = new ContactsController(num);
            }
            return Instance[num];
        }
    }

    private ContactsController(int account) {
        currentAccount = account;
    }

    /** The user's display name. */
    public static String formatName(TLRPC.User user) {
        return UserObject.getUserName(user);
    }

    /** This program adds no system account for its user; nothing to check. */
    public void checkAppAccount() {
    }

    /** Asks the server for the contacts; posts contactsDidLoaded. */
    public void loadContacts() {
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.TL_contacts_getContacts(), (response, error) -> {
            if (!(response instanceof TLRPC.TL_contacts_contacts)) {
                return;
            }
            TLRPC.TL_contacts_contacts res = (TLRPC.TL_contacts_contacts) response;
            AndroidUtilities.runOnUIThread(() -> {
                MessagesController.getInstance(currentAccount).putUsers(res.users, false);
                contacts = res.contacts;
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.contactsDidLoaded);
            });
        });
    }

    /** Removes the users from the contacts here and on the server; posts delContacts with their ids. */
    public void deleteContact(ArrayList<TLRPC.User> users) {
        TLRPC.TL_contacts_deleteContacts req = new TLRPC.TL_contacts_deleteContacts();
        ArrayList<Integer> ids = new ArrayList<>();
        for (TLRPC.User user : users) {
            if (user != null) {
                TLRPC.TL_inputUser inputUser = new TLRPC.TL_inputUser();
                inputUser.user_id = user.id;
                inputUser.access_hash = user.access_hash;
                req.id.add(inputUser);
                ids.add(user.id);
            }
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (error != null) {
                return;
            }
            AndroidUtilities.runOnUIThread(() -> {
                for (TLRPC.User user : users) {
                    if (user != null) {
                        user.contact = false;
                    }
                }
                contacts.removeIf(contact -> ids.contains(contact.user_id));
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.delContacts, ids);
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.contactsDidLoaded);
            });
        });
    }

    /**
     * The rows of the contacts list: the header block (not for a users-only or group list), the
     * section title (not for a users-only list), then the contacts in the order of the pinyin of
     * their names.
     */
    public List<NewContacts> getNewContacts(boolean onlyUsers, boolean group) {
        ArrayList<NewContacts> users = new ArrayList<>();
        for (TLRPC.TL_contact contact : contacts) {
            TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(contact.user_id);
            if (user != null) {
                users.add(NewContacts.from(user));
            }
        }
        Collections.sort(users, (a, b) -> sortKey(a).compareTo(sortKey(b)));
        ArrayList<NewContacts> rows = new ArrayList<>();
        if (!onlyUsers) {
            if (!group) {
                rows.add(new NewContacts(NewContacts.TYPE_HEADER));
            }
            rows.add(new NewContacts(NewContacts.TYPE_SECTION));
        }
        rows.addAll(users);
        return rows;
    }

    /** Names that start with a letter sort by their pinyin; the others ("#") come last. */
    private static String sortKey(NewContacts contact) {
        String name = contact.getContactName();
        String key = Pinyin.convert(name).toUpperCase(Locale.ROOT);
        boolean letter = !key.isEmpty() && key.charAt(0) >= 'A' && key.charAt(0) <= 'Z';
        return (letter ? "0" : "1") + key;
    }
}
