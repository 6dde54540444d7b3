/*
 * Supplies fixed colours by string key and builds rounded, outlined, gradient and pressed-state
 * drawables. The colours live in one static map, filled once when the class loads. getColor looks
 * up a key and falls back to opaque black, so a key missing from the map gives black instead of an
 * error. createRoundRectDrawable and createStroke are the building blocks that the selector
 * methods combine.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import org.telegram.messenger.AndroidUtilities;

import java.util.HashMap;

/** One fixed light theme: a colour for each key that the screens use. */
public class Theme {

    public static final String key_avatar_backgroundInProfileBlue = "avatar_backgroundInProfileBlue";
    public static final String key_dialogTextBlue2 = "dialogTextBlue2";
    public static final String key_dialogTextGray2 = "dialogTextGray2";
    public static final String key_dialogTextGray3 = "dialogTextGray3";
    public static final String key_divider = "divider";
    public static final String key_graySection = "graySection";
    public static final String key_switchTrack = "switchTrack";
    public static final String key_switchTrackChecked = "switchTrackChecked";
    public static final String key_windowBackgroundWhite = "windowBackgroundWhite";
    public static final String key_windowBackgroundWhiteBlackText = "windowBackgroundWhiteBlackText";
    public static final String key_windowBackgroundWhiteGrayText = "windowBackgroundWhiteGrayText";
    public static final String key_windowBackgroundWhiteGrayText6 = "windowBackgroundWhiteGrayText6";
    public static final String key_windowBackgroundWhiteHintText = "windowBackgroundWhiteHintText";

    /**
     * Sixteen entries; three of the keys have no constant and must be passed as literal strings.
     */
    private static final HashMap<String, Integer> colors = new HashMap<>();

    static {
        colors.put(key_avatar_backgroundInProfileBlue, 0xff5085b1);
        colors.put(key_dialogTextBlue2, 0xff3a95d5);
        colors.put(key_dialogTextGray2, 0xff757575);
        colors.put(key_dialogTextGray3, 0xff999999);
        colors.put(key_divider, 0xffd9d9d9);
        colors.put(key_graySection, 0xfff2f2f2);
        colors.put(key_switchTrack, 0xffb0b5ba);
        colors.put(key_switchTrackChecked, 0xff52ade9);
        colors.put(key_windowBackgroundWhite, 0xffffffff);
        colors.put(key_windowBackgroundWhiteBlackText, 0xff222222);
        colors.put(key_windowBackgroundWhiteGrayText, 0xff838c96);
        colors.put(key_windowBackgroundWhiteGrayText6, 0xff757575);
        colors.put(key_windowBackgroundWhiteHintText, 0xffa8a8a8);
        colors.put("dialogGrayLine", 0xffd2d2d2);
        colors.put("windowBackgroundGray", 0xfff0f0f0);
        colors.put("windowBackgroundWhiteBlueText", 0xff4092cd);
    }

    public static int getColor(String key) {
        Integer color = colors.get(key);
        // A null or unknown key gives 0xff000000, opaque black.
        return color != null ? color : 0xff000000;
    }

    public static Drawable createRoundRectDrawable(int rad, int defaultColor) {
        // GradientDrawable takes eight values, an x and a y radius for each corner, so repeating
        // one radius rounds all four corners alike.
        return createRoundRectDrawable(new float[]{rad, rad, rad, rad, rad, rad, rad, rad}, defaultColor);
    }

    public static Drawable createRoundRectDrawable(float[] radii, int defaultColor) {
        GradientDrawable drawable = new GradientDrawable();
        // The corners run top-left, top-right, bottom-right, bottom-left, with two values each.
        drawable.setCornerRadii(radii);
        drawable.setColor(defaultColor);
        return drawable;
    }

    public static Drawable createSimpleSelectorRoundRectDrawable(int rad, int defaultColor, int pressedColor) {
        // StateListDrawable uses the first state set that matches, and the empty set matches
        // anything, so it must come last; pressed and selected both show pressedColor.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, createRoundRectDrawable(rad, pressedColor));
        drawable.addState(new int[]{android.R.attr.state_selected}, createRoundRectDrawable(rad, pressedColor));
        drawable.addState(new int[0], createRoundRectDrawable(rad, defaultColor));
        return drawable;
    }

    public static Drawable createSimpleSelectorRoundRectStrokeDrawable(int rad, int defaultColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, createStroke(rad, pressedColor));
        drawable.addState(new int[]{android.R.attr.state_selected}, createStroke(rad, pressedColor));
        drawable.addState(new int[0], createStroke(rad, defaultColor));
        return drawable;
    }

    private static GradientDrawable createStroke(int rad, int color) {
        // No fill colour is set, so only a 1dp outline is drawn.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(rad);
        drawable.setStroke(AndroidUtilities.dp(1), color);
        return drawable;
    }

    public static Drawable createGradientRoundRectDrawable(int rad, int startColor, int endColor) {
        // The colour runs from startColor at the left edge to endColor at the right.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
        drawable.setCornerRadius(rad);
        return drawable;
    }

    public static Drawable createGradientTopRoundRectDrawable(int rad, int startColor, int endColor) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
        // Only the first four values, for the top-left and top-right corners, are rounded; rad 10
        // gives {10,10,10,10,0,0,0,0}, so the bottom corners stay square.
        drawable.setCornerRadii(new float[]{rad, rad, rad, rad, 0, 0, 0, 0});
        return drawable;
    }

    public static Drawable createGradientRoundRectStrokeDrawable(int rad, int strokeWidth, int strokeColor, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(rad);
        drawable.setColor(color);
        // strokeWidth is used as given, in pixels, unlike the fixed 1dp of createStroke.
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public static Drawable createEditTextDrawable(Context context, boolean alert) {
        GradientDrawable drawable = new GradientDrawable();
        // A transparent fill with a 1dp outline in the divider colour.
        drawable.setColor(Color.TRANSPARENT);
        drawable.setStroke(AndroidUtilities.dp(1), getColor(key_divider));
        return drawable;
    }

    /** The profile screens draw with the colours above; nothing to prepare. */
    public static void createProfileResources(Context context) {
    }
}
