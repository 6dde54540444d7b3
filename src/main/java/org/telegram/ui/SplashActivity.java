package org.telegram.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * The splash ad's screen, started by AdvertHelper. The ad SDK is a stand-in with no ad to show,
 * so the screen closes at once.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
