/*
 * Process-wide settings kept in static fields and mirrored to the "userconfing" preferences file.
 * loadConfig fills the fields from the file, using defaults for missing keys. saveConfig writes
 * them all back at once with commit. setUnhandleCount changes one value and saves in one step.
 * checkPasscode hashes a candidate with the stored salt and compares the result with the stored
 * hash. A field changed directly is lost on restart unless saveConfig runs afterwards.
 */
package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class SharedConfig {

    public static String pushString = "";
    public static String passcodeHash = "";
    public static byte[] passcodeSalt = new byte[0];
    public static boolean appLocked;
    /**
     * Default 3600, the same value that loadConfig uses when the key is missing.
     */
    public static int autoLockIn = 60 * 60;
    public static boolean useFingerprint = true;
    public static int badPasscodeTries;
    public static long passcodeRetryInMs;
    public static long lastUptimeMillis;
    /**
     * Neither saveConfig nor loadConfig touches it, so it starts at 10 in every process unless
     * code sets it.
     */
    public static int bubbleRadius = 10;
    public static int unhandleCount;

    private static SharedPreferences preferences() {
        return ApplicationLoader.applicationContext.getSharedPreferences("userconfing", Context.MODE_PRIVATE);
    }

    public static void saveConfig() {
        // commit writes synchronously and blocks the calling thread until the file is written.
        preferences().edit()
                .putString("pushString2", pushString)
                .putString("passcodeHash1", passcodeHash)
                .putString("passcodeSalt", Base64.encodeToString(passcodeSalt, Base64.DEFAULT))
                .putBoolean("appLocked", appLocked)
                .putInt("autoLockIn", autoLockIn)
                .putBoolean("useFingerprint", useFingerprint)
                .putInt("badPasscodeTries", badPasscodeTries)
                .putLong("passcodeRetryInMs", passcodeRetryInMs)
                .putLong("lastUptimeMillis", lastUptimeMillis)
                .putInt("unhandleCount", unhandleCount)
                .commit();
    }

    public static void loadConfig() {
        SharedPreferences p = preferences();
        pushString = p.getString("pushString2", "");
        passcodeHash = p.getString("passcodeHash1", "");
        passcodeSalt = Base64.decode(p.getString("passcodeSalt", ""), Base64.DEFAULT);
        appLocked = p.getBoolean("appLocked", false);
        autoLockIn = p.getInt("autoLockIn", 60 * 60);
        useFingerprint = p.getBoolean("useFingerprint", true);
        badPasscodeTries = p.getInt("badPasscodeTries", 0);
        passcodeRetryInMs = p.getLong("passcodeRetryInMs", 0);
        lastUptimeMillis = p.getLong("lastUptimeMillis", 0);
        unhandleCount = p.getInt("unhandleCount", 0);
    }

    public static boolean checkPasscode(String passcode) {
        // An empty stored hash means no passcode is set, so every candidate fails, as does a null
        // one.
        if (passcodeHash.length() == 0 || passcode == null) {
            return false;
        }
        byte[] passcodeBytes = passcode.getBytes(StandardCharsets.UTF_8);
        // Layout: the first 16 salt bytes, then the passcode bytes, then the same 16 salt bytes
        // again. A 4-byte passcode gives 36 bytes: salt at 0–15, passcode at 16–19, salt at 20–35.
        // The salt must hold at least 16 bytes, or arraycopy throws IndexOutOfBoundsException.
        byte[] bytes = new byte[32 + passcodeBytes.length];
        System.arraycopy(passcodeSalt, 0, bytes, 0, 16);
        System.arraycopy(passcodeBytes, 0, bytes, 16, passcodeBytes.length);
        System.arraycopy(passcodeSalt, 0, bytes, passcodeBytes.length + 16, 16);
        // bytesToHex gives upper-case hex and equals is case-sensitive, so the stored hash has to
        // be upper-case to match.
        return passcodeHash.equals(Utilities.bytesToHex(Utilities.computeSHA256(bytes, 0, bytes.length)));
    }

    public static void setUnhandleCount(int count) {
        unhandleCount = count;
        saveConfig();
    }
}
