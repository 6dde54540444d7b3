package org.telegram.ui;

import android.os.Bundle;

/**
 * Adds a user who is not a contact (from a profile or a scanned card): sends a contact request
 * with a note, as SendAgreeFriendActivity's type 0.
 */
public class AddFriendProfileActivity extends SendAgreeFriendActivity {

    public AddFriendProfileActivity(Bundle args) {
        super(args);
    }
}
