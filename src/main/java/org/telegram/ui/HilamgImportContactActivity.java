package org.telegram.ui;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * A contact request of the user "user_id" with its text "apply_info": with "wait_accept" it
 * agrees to it (SendAgreeFriendActivity's type 1), else it sends one (type 0).
 */
public class HilamgImportContactActivity extends SendAgreeFriendActivity {

    public HilamgImportContactActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        boolean created = super.onFragmentCreate();
        type = arguments.getBoolean("wait_accept", false) ? 1 : 0;
        String applyInfo = arguments.getString("apply_info");
        if (!TextUtils.isEmpty(applyInfo)) {
            requestNote = applyInfo;
        }
        return created;
    }
}
