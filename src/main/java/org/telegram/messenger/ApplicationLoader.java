package org.telegram.messenger;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

public class ApplicationLoader extends Application {

    public static volatile Context applicationContext;
    public static volatile Handler applicationHandler;
    public static volatile boolean isNoPrompt;
    /** The ad to show, as the server's ad answer gave it; null when there is none. */
    public static volatile org.telegram.tgnet.TLRPC.AdResp adResp;
    private static volatile boolean applicationInited;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        applicationHandler = new Handler(applicationContext.getMainLooper());
        applicationInited = true;
        loadConfigs();
        startPushService();
    }

    /** Starts the keep-alive NotificationsService, or stops it when the "pushService" setting is off. */
    public static void startPushService() {
        Intent intent = new Intent(applicationContext, NotificationsService.class);
        if (MessagesController.getGlobalNotificationsSettings().getBoolean("pushService", true)) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    applicationContext.startForegroundService(intent);
                } else {
                    applicationContext.startService(intent);
                }
            } catch (Throwable e) {
                FileLog.e(e);
            }
        } else {
            applicationContext.stopService(intent);
        }
    }

    /** For a component that may start before the Application, such as a service. */
    public static void postInitApplication() {
        if (applicationInited) {
            return;
        }
        applicationInited = true;
        loadConfigs();
    }

    private static void loadConfigs() {
        SharedConfig.loadConfig();
        UserConfig.getInstance(UserConfig.selectedAccount).loadConfig();
    }
}
