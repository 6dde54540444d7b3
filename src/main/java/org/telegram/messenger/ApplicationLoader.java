package org.telegram.messenger;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

public class ApplicationLoader extends Application {

    public static volatile Context applicationContext;
    public static volatile Handler applicationHandler;
    public static volatile int newFriendNum;
    public static volatile int newGroupNotifyNum;
    public static volatile boolean isNoPrompt;
    private static volatile boolean applicationInited;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        applicationHandler = new Handler(applicationContext.getMainLooper());
        postInitApplication();
    }

    public static void postInitApplication() {
        if (applicationInited) {
            return;
        }
        applicationInited = true;
        SharedConfig.loadConfig();
        UserConfig.getInstance(UserConfig.selectedAccount).loadConfig();
    }
}
