package org.telegram.share;

import android.content.Intent;
import android.os.Bundle;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.ui.LaunchActivity;

/** Turns a share payload handed to the start screen into the Intent that opens it. */
public class ShareIntentHandler {

    public static Intent createIntent(Bundle args) {
        if (args == null || args.isEmpty()) {
            return null;
        }
        Intent intent = new Intent(ApplicationLoader.applicationContext, LaunchActivity.class);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtras(args);
        return intent;
    }
}
