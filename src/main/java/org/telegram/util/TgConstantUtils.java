/*
 * Keeps per-peer chat settings in the global main SharedPreferences: the chosen self-destruct
 * time, stored as an index into DESTROY_TIME, plus a per-dialog key string and an on/off flag.
 * Times and keys are also cached in static maps keyed by the absolute peer id, so reads after the
 * first skip the preferences. Every write uses commit, so the data is stored before the method
 * returns.
 */
package org.telegram.util;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.telegram.messenger.MessagesController;

public class TgConstantUtils {
    public static int[] DESTROY_TIME = new int[]{5, 10, 15, 30, 60, 180, 300};
    /**
     * Holds the same numbers as text at the same indexes, so the two arrays must change together.
     */
    public static String[] DESTROY_TIME_TEXT = new String[]{"5", "10", "15", "30", "60", "180", "300"};

    private static HashMap<Long, Integer> sDestructorMap = new HashMap<>();

    public static int getDestroyTimeDuring(long peer) {
        if (peer < 0) {
            peer = -peer;
        }
        int peerId = (int) peer;
        // Lookups use the absolute peer, so -42 and 42 share one entry. An unset or -1 index
        // returns 0 and is not cached, while a value cached by disableDestroyMsg comes back as -1.
        if (sDestructorMap.containsKey(peer)) {
            return sDestructorMap.get(peer);
        } else {
            int index = getDestroyTimeIndex(peerId);
            if (index >= 0 && index < DESTROY_TIME.length) {
                sDestructorMap.put(peer, DESTROY_TIME[index]);
                return DESTROY_TIME[index];
            }
        }
        return 0;
    }

    private static String getDestroyTimeIndexKey(int peer) {
        return String.format("sms_read_time_for_destroy_%d", peer);
    }

    public static int getDestroyTimeIndex(int peer) {
        int index = MessagesController.getGlobalMainSettings().getInt(getDestroyTimeIndexKey(peer), -1);
        // A stored index too large for the table becomes -1; a negative one passes through and
        // fails the caller's range check.
        return index < DESTROY_TIME.length ? index : -1;
    }

    public static void saveDestroyTimeIndex(int peer, int timeIndex) {
        Log.d("wrx", "saveDestroyTimeIndex, peer: " + peer + ", index: " + timeIndex);
        // timeIndex must be below DESTROY_TIME.length, or the array read throws, and a negative
        // index caches 0. For example, (42, 2) caches 15 and stores 2.
        sDestructorMap.put((long)peer, timeIndex < 0 ? 0 : DESTROY_TIME[timeIndex]);
        SharedPreferences.Editor editor = MessagesController.getGlobalMainSettings().edit();
        editor.putInt(getDestroyTimeIndexKey(peer), timeIndex);
        editor.commit();
    }

    public static void disableDestroyMsg(int peer) {
        sDestructorMap.put((long)peer, -1);
        SharedPreferences.Editor editor = MessagesController.getGlobalMainSettings().edit();
        editor.putInt(getDestroyTimeIndexKey(peer), -1);
        editor.commit();
    }

    public static void saveSecret(long dialogId, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        dialogId = dialogId < 0 ? -dialogId : dialogId;
        SharedPreferences.Editor editor = MessagesController.getGlobalMainSettings().edit();
        editor.putString("sss_" + dialogId, key);
        editor.commit();

        dialog_key.put(dialogId, key);
    }

    public static ConcurrentHashMap<Long, String> dialog_key = new ConcurrentHashMap<Long, String>();

    public static String readSecret(long dialogId) {
        dialogId = dialogId < 0 ? -dialogId : dialogId;
        String key;
        // A missing key is not cached, so each later read goes back to the preferences until
        // saveSecret stores one.
        if (dialog_key.get(dialogId) != null) {
            key = dialog_key.get(dialogId);
        } else {
            key = MessagesController.getGlobalMainSettings().getString("sss_" + dialogId, null);
            if (key != null) {
                dialog_key.put(dialogId, key);
            }
        }
        return key;
    }

    public static void saveSecretEnable(int peer, boolean enable) {
        peer = peer < 0 ? -peer : peer;
        SharedPreferences.Editor editor = MessagesController.getGlobalMainSettings().edit();
        editor.putBoolean(getSessionSecretKey(peer), enable);
        editor.commit();
    }

    public static boolean readSecretEnable(int peer) {
        // Defaults to true when nothing was saved.
        return MessagesController.getGlobalMainSettings().getBoolean(getSessionSecretKey(peer), true);
    }

    private static String getSessionSecretKey(int peer) {
        return String.format("session_secret_%d", peer);
    }
}
