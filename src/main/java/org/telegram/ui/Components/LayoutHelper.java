/*
 * Turns sizes and margins given in dp into Android layout params for frame and linear layouts. The
 * two constants equal the platform's MATCH_PARENT and WRAP_CONTENT values, and getSize passes any
 * negative size through unconverted. Each shorter createLinear overload fills in its missing
 * values (weight 0, gravity -1, zero margins) and ends in the full eight-argument version.
 */
package org.telegram.ui.Components;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.telegram.messenger.AndroidUtilities;

/** Layout params in dp; MATCH_PARENT and WRAP_CONTENT pass through. */
public class LayoutHelper {

    public static final int MATCH_PARENT = -1;
    public static final int WRAP_CONTENT = -2;

    private static int getSize(float size) {
        // A size of 48 becomes dp(48), while -2 stays -2; any negative value is kept as is.
        return (int) (size < 0 ? size : AndroidUtilities.dp(size));
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getSize(width), getSize(height), gravity);
        // Margins always go through dp, with no special negative values.
        params.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        return params;
    }

    public static FrameLayout.LayoutParams createFrame(int width, int height, int gravity) {
        return new FrameLayout.LayoutParams(getSize(width), getSize(height), gravity);
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height) {
        // Height as a float allows fractional dp; the result is truncated to whole pixels only
        // after conversion.
        return new FrameLayout.LayoutParams(getSize(width), getSize(height));
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight, int gravity, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getSize(width), getSize(height), weight);
        params.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        // -1 is LinearLayout's own default gravity, so the default-filling overloads leave gravity
        // unset.
        params.gravity = gravity;
        return params;
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        // Gravity -1 keeps the layout's default placement.
        return createLinear(width, height, weight, -1, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, int gravity, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        // Weight 0 gives this view no share of the extra space.
        return createLinear(width, height, 0, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        // Float margins are truncated to whole dp before conversion, e.g. 8.5 becomes 8dp. Calls
        // with six int arguments land here, because this is the only six-argument version.
        return createLinear(width, height, 0, -1, (int) leftMargin, (int) topMargin, (int) rightMargin, (int) bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight, int gravity) {
        // No margins; the weight and gravity are passed through.
        return createLinear(width, height, weight, gravity, 0, 0, 0, 0);
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, int gravity) {
        return createLinear(width, height, 0, gravity, 0, 0, 0, 0);
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight) {
        // Weight only; no gravity and no margins.
        return createLinear(width, height, weight, -1, 0, 0, 0, 0);
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height) {
        // Plain width and height, with no weight, gravity or margins.
        return createLinear(width, height, 0, -1, 0, 0, 0, 0);
    }
}
