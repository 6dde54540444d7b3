package org.telegram.tgnet;

import org.telegram.messenger.UserObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * One row of the contacts list (see NewContactsAdapter): a contact with its view type, or a
 * header or section row with no user.
 */
public class NewContacts extends TLRPC.User {

    public static final int TYPE_USER = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_SECTION = 2;

    public int viewType;

    public NewContacts() {
    }

    public NewContacts(int viewType) {
        this.viewType = viewType;
    }

    /** A user row with the user's fields. */
    public static NewContacts from(TLRPC.User user) {
        NewContacts contact = new NewContacts(TYPE_USER);
        for (Field field : TLRPC.User.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                continue;
            }
            try {
                field.set(contact, field.get(user));
            } catch (IllegalAccessException ignore) {
            }
        }
        return contact;
    }

    public String getContactName() {
        return viewType == TYPE_USER ? UserObject.getUserName(this) : "";
    }
}
