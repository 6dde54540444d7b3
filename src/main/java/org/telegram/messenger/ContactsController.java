package org.telegram.messenger;

public class ContactsController {

    private static final ContactsController[] Instance = new ContactsController[3];

    public static ContactsController getInstance(int num) {
        synchronized (Instance) {
            if (Instance[num] == null) {
                Instance[num] = new ContactsController();
            }
            return Instance[num];
        }
    }

    /** This program adds no system account for its user; nothing to check. */
    public void checkAppAccount() {
    }
}
