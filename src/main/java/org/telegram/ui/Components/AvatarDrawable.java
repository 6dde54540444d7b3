/*
 * Draws a placeholder avatar: a filled circle in a colour chosen from the id, with up to two
 * capital initials centred on it. The setInfo overloads work out the colour and initials from a
 * user or a chat and ask for a redraw. The other setters change the colour, the text size or the
 * small mode. draw sizes the circle to its bounds, and in small mode it keeps only the first
 * initial.
 */
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.TLRPC;

/** A coloured circle with the initials of a user's or chat's name. */
public class AvatarDrawable extends Drawable {

    /**
     * The colour index is the absolute id modulo 7. For example, id 10 gives index 3, 0xff76c84d.
     */
    private static final int[] COLORS = {0xffe56555, 0xfff28c48, 0xff8e85ee, 0xff76c84d, 0xff5fbed5, 0xff549cdd, 0xfff2749a};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int color = COLORS[0];
    private String initials = "";
    private boolean isProfile;
    private boolean smallSize;

    public AvatarDrawable() {
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(AndroidUtilities.dp(18));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public AvatarDrawable(TLRPC.User user, boolean profile) {
        this();
        isProfile = profile;
        setInfo(user);
    }

    public void setInfo(TLRPC.User user) {
        if (user == null) {
            return;
        }
        color = COLORS[Math.abs(user.id) % COLORS.length];
        String first = user.first_name;
        String last = user.last_name;
        // When both names are blank, the nickname, or failing that the username, stands in as the
        // first name, which gives a single initial. If those are also missing, the initials are
        // empty and only the circle is drawn.
        if (isEmpty(first) && isEmpty(last)) {
            first = !isEmpty(user.nick_name) ? user.nick_name : user.username;
        }
        // For example, "john" and "smith" give "JS".
        initials = initial(first) + initial(last);
        invalidateSelf();
    }

    public void setInfo(TLRPC.Chat chat) {
        if (chat == null) {
            return;
        }
        color = COLORS[Math.abs(chat.id) % COLORS.length];
        String title = chat.title != null ? chat.title.trim() : "";
        int space = title.lastIndexOf(' ');
        // The first letter of the title plus the first letter after its last space. For example,
        // "Book Club Meetup" gives "BM", and a one-word title gives a single letter.
        initials = initial(title) + (space > 0 ? initial(title.substring(space + 1)) : "");
        invalidateSelf();
    }

    public void setColor(int value) {
        color = value;
        invalidateSelf();
    }

    public void setProfile(boolean value) {
        isProfile = value;
    }

    public void setSmallSize(boolean value) {
        smallSize = value;
        invalidateSelf();
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
        invalidateSelf();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    private static String initial(String s) {
        if (isEmpty(s)) {
            return "";
        }
        s = s.trim();
        // It takes the whole first code point, so a character outside the basic plane, such as an
        // emoji, is not split in half.
        return s.substring(0, Character.charCount(s.codePointAt(0))).toUpperCase();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Nothing is drawn until the host has given the drawable a width.
        if (bounds.width() <= 0) {
            return;
        }
        paint.setColor(color);
        // Half of the shorter side, so the circle fits inside bounds that are not square.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
        if (initials.length() > 0) {
            // In small mode only the first code point is kept. For example, "JS" becomes "J".
            String text = smallSize && initials.length() > 1 ? initials.substring(0, Character.charCount(initials.codePointAt(0))) : initials;
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // ascent is negative, so moving the baseline by minus half of (ascent + descent)
            // centres the glyphs vertically. For example, ascent -20 and descent 5 put the
            // baseline 7.5px below the centre.
            canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - (fm.ascent + fm.descent) / 2f, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // The circle leaves the corners of the bounds unpainted, so the drawable is not opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // With no intrinsic size the drawable takes whatever bounds its host sets.
        return 0;
    }

    @Override
    public int getIntrinsicHeight() {
        return 0;
    }
}
