/*
 * Checks, as an InputFilter, the whole text as it would read after the edit, and cancels the edit
 * if that text has a second point or too many characters after the point.
 */
package org.telegram.util;

import android.text.InputFilter;
import android.text.Spanned;

/** Refuses input that would leave more than the given number of digits after the point. */
public class DecimalDigitsInputFilter implements InputFilter {

    private final int decimalDigits;

    public DecimalDigitsInputFilter(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        int point = result.indexOf('.');
        // With 2 allowed, "1.23" passes but "1.234" and "1.2.3" are refused; returning "" drops
        // the edit, and null keeps it.
        if (point >= 0 && (result.length() - point - 1 > decimalDigits || result.indexOf('.', point + 1) >= 0)) {
            return "";
        }
        return null;
    }
}
