package org.telegram.PhoneFormat;

/** Phone number text: keeps the digits (and a leading +), drops spaces, dashes and brackets. */
public class PhoneFormat {

    private static volatile PhoneFormat Instance;

    public static PhoneFormat getInstance() {
        if (Instance == null) {
            synchronized (PhoneFormat.class) {
                if (Instance == null) {
                    Instance = new PhoneFormat();
                }
            }
        }
        return Instance;
    }

    public static String stripExceptNumbers(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c >= '0' && c <= '9') {
                res.append(c);
            }
        }
        return res.toString();
    }

    /** "+86 138-1234 5678" becomes "+8613812345678". */
    public String format(String orig) {
        if (orig == null) {
            return null;
        }
        String digits = stripExceptNumbers(orig);
        return orig.trim().startsWith("+") ? "+" + digits : digits;
    }
}
