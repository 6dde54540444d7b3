/*
 * Small shared helpers: the SecureRandom used for request random ids, upper-case hex encoding,
 * SHA-256 digests, and the index letter of a name.
 */
package org.telegram.messenger;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;

public class Utilities {

    public static SecureRandom random = new SecureRandom();
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            // High nibble first, with the byte masked to 0–255: 0xAF gives "AF", and the byte -1
            // becomes 255 and gives "FF".
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static byte[] computeSHA256(byte[] convertme, int offset, int len) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(convertme, offset, len);
            return md.digest();
        } catch (Exception e) {
            FileLog.e(e);
            // On failure it logs and returns 32 zero bytes, the length of a SHA-256 digest, rather
            // than throwing.
            return new byte[32];
        }
    }

    /** The upper-case first letter of a name, or "#" when it does not start with a letter. */
    public static String gainFirstLetter(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "#";
        }
        // Locale.ROOT keeps the upper-casing independent of the device language. "  bob" gives "B"
        // and "3d" gives "#". A Chinese character counts as a letter for isLetter, so it is
        // returned unchanged.
        String first = name.trim().substring(0, 1).toUpperCase(Locale.ROOT);
        return Character.isLetter(first.charAt(0)) ? first : "#";
    }
}
