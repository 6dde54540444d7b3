package org.telegram.messenger;

import android.text.TextUtils;

public class GcmInstanceIDListenerService {

    /** Hands the push token that the start screen stored to the logged-in account. */
    public static void sendRegistrationToServer() {
        if (TextUtils.isEmpty(SharedConfig.pushString)) {
            return;
        }
        MessagesController.getInstance(UserConfig.selectedAccount).registerForPush(SharedConfig.pushString);
    }
}
