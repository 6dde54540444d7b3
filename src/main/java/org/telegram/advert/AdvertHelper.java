/*
 * Fetches the current ad from the server and decides when to open the splash ad screen.
 * showSplashAd opens SplashActivity based on a per-day counter in the "advert" preferences and a
 * timestamp held for the life of the process. showSplashAdSuccess raises that counter, so the
 * limit of three per day counts reported successful shows rather than launches.
 */
package org.telegram.advert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.SplashActivity;

public class AdvertHelper {

    /**
     * Time of the last SplashActivity launch in this process, kept only in memory. It is 0 after
     * each process start, so the 24-hour branch cannot fire until a launch has happened in the
     * same process.
     */
    private static long lastShowSplashAdTime;

    /** Once signed in: asks the server for the current ad, kept in ApplicationLoader.adResp for the mall. */
    public static void loadAd() {
        ConnectionsManager.getInstance(UserConfig.selectedAccount).sendRequest(new TLRPC.AdReq(), (response, error) -> {
            // An error or any other response type leaves the previous adResp unchanged.
            if (response instanceof TLRPC.AdResp) {
                ApplicationLoader.adResp = (TLRPC.AdResp) response;
            }
        });
    }

    public static void showSplashAd(Activity activity) {
        if (!UserConfig.getInstance(UserConfig.selectedAccount).isClientActivated()) {
            return;
        }
        if (UserObject.isVip(UserConfig.getInstance(UserConfig.selectedAccount).getCurrentUser())) {
            return;
        }
        long now = System.currentTimeMillis();

        SharedPreferences sp = activity.getSharedPreferences("advert", Context.MODE_PRIVATE);
        // The counter key is the local date as yyyyMMdd, so a new day reads a fresh key with a
        // default of 0.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE).format(new Date(now));
        int num = sp.getInt(day, 0);
        if (!TTAdSdk.isInitSuccess()) {
            return; // 开屏广告SDK都尚未初始化完成
        }
        // For example, with num at 3 a launch happens only if an earlier launch in this process
        // was more than 86,400,000 ms ago.
        if (num < 3 || (lastShowSplashAdTime > 0 && now - lastShowSplashAdTime > 24 * 60 * 60 * 1000L)) {
            lastShowSplashAdTime = now;
            activity.startActivity(new Intent(activity, SplashActivity.class));
        }
    }

    public static void showSplashAdSuccess() {
        Context context = ApplicationLoader.applicationContext;
        long now = System.currentTimeMillis();
        SharedPreferences sp = context.getSharedPreferences("advert", Context.MODE_PRIVATE);
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE).format(new Date(now));
        int num = sp.getInt(day, 0);
        // clear() removes every other day's key before writing, so only today's count remains. For
        // example, two successful shows today leave the value at 2, and a third sets it to 3,
        // which closes the num < 3 branch.
        sp.edit().clear().putInt(day, num+1).apply();
    }
}
