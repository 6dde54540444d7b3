package org.telegram.ui;

import android.app.Activity;

/** A host that opens login for another app's request; it closes once login is done. */
public class ExternalActionActivity extends Activity {

    public void onFinishLogin() {
        finish();
    }
}
