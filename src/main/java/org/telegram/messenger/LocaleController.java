package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.vellalix.hilamg.R;

import org.telegram.tgnet.TLRPC;

import java.util.Locale;

public class LocaleController {

    public static boolean isRTL = false;
    private static volatile LocaleController Instance;
    private LocaleInfo currentLocaleInfo;

    public static class LocaleInfo {
        public String name;
        public String nameEnglish;
        public String shortName;
        public String pathToFile;
        public boolean builtIn;
    }

    public static LocaleController getInstance() {
        if (Instance == null) {
            synchronized (LocaleController.class) {
                if (Instance == null) {
                    Instance = new LocaleController();
                }
            }
        }
        return Instance;
    }

    private LocaleController() {
        SharedPreferences preferences = MessagesController.getGlobalMainSettings();
        currentLocaleInfo = new LocaleInfo();
        currentLocaleInfo.shortName = preferences.getString("language", Locale.getDefault().getLanguage());
        currentLocaleInfo.name = "zh".equals(currentLocaleInfo.shortName) ? "简体中文" : "English";
        currentLocaleInfo.nameEnglish = "zh".equals(currentLocaleInfo.shortName) ? "Simplified Chinese" : "English";
        currentLocaleInfo.builtIn = true;
    }

    public LocaleInfo getCurrentLocaleInfo() {
        return currentLocaleInfo;
    }

    public static String getCurrentLanguageName() {
        return getInstance().currentLocaleInfo.name;
    }

    public void applyLanguage(LocaleInfo localeInfo, boolean override, boolean init, boolean fromFile, boolean force, int currentAccount) {
        currentLocaleInfo = localeInfo;
        if (override) {
            MessagesController.getGlobalMainSettings().edit().putString("language", localeInfo.shortName).commit();
        }
        Locale locale = new Locale(localeInfo.shortName);
        Locale.setDefault(locale);
        Context context = ApplicationLoader.applicationContext;
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static String getString(String key, int res) {
        return ApplicationLoader.applicationContext.getString(res);
    }

    public static String formatString(String key, int res, Object... args) {
        return String.format(getString(key, res), args);
    }

    /** The server sends no online state: the own account is online, the service account sends notifications, others were seen lately. */
    public static String formatUserStatus(int currentAccount, TLRPC.User user) {
        if (user == null) {
            return "";
        }
        if (user.self || user.id == UserConfig.getInstance(currentAccount).getClientUserId()) {
            return getString("Online", R.string.Online);
        }
        if (user.id == 777000) {
            return getString("ServiceNotifications", R.string.ServiceNotifications);
        }
        return getString("Lately", R.string.Lately);
    }

    /** Reads the string named key_one for one and key_other for any other count. */
    public static String formatPluralString(String key, int plural) {
        Context context = ApplicationLoader.applicationContext;
        int res = context.getResources().getIdentifier(key + (plural == 1 ? "_one" : "_other"), "string", context.getPackageName());
        return res == 0 ? String.valueOf(plural) : context.getString(res, plural);
    }
}
