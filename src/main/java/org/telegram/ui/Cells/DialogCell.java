/*
 * Lays out a chat-list row in a FrameLayout at a fixed 72dp height: a round 52dp avatar at the
 * left, the name and last-message lines beside it, and the time and unread badge on the right. The
 * views are built once in the constructor. setDialog sets every field on each call, so a reused
 * cell shows only the new dialog. A non-null chat wins: its title and photo are used and user is
 * not read. Without a message, the text and time lines are empty.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

/** One row of the chats list: the peer's (or group's) avatar and name, the last message, its time and the unread count. */
public class DialogCell extends FrameLayout {

    private final BackupImageView avatarImageView;
    private final AvatarDrawable avatarDrawable = new AvatarDrawable();
    private final TextView nameTextView;
    private final TextView messageTextView;
    private final TextView timeTextView;
    private final TextView unreadTextView;

    public DialogCell(Context context) {
        super(context);
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));

        avatarImageView = new BackupImageView(context);
        avatarImageView.setRoundRadius(AndroidUtilities.dp(26));
        // A 26dp radius on a 52dp view makes the avatar round. The text's 74dp left margin is 10 +
        // 52 + 12, which clears it.
        addView(avatarImageView, LayoutHelper.createFrame(52, 52, Gravity.START | Gravity.CENTER_VERTICAL, 10, 0, 0, 0));

        nameTextView = text(context, 17, Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        // The 64dp right margin leaves room for the time; the message line's 48dp leaves room for
        // the badge.
        addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.START | Gravity.TOP, 74, 12, 64, 0));

        messageTextView = text(context, 15, Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        addView(messageTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.START | Gravity.TOP, 74, 38, 48, 0));

        timeTextView = text(context, 13, Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        addView(timeTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.END | Gravity.TOP, 0, 14, 14, 0));

        unreadTextView = text(context, 12, 0xffffffff);
        unreadTextView.setGravity(Gravity.CENTER);
        unreadTextView.setBackgroundResource(R.drawable.bg_bubble);
        unreadTextView.setPadding(AndroidUtilities.dp(6), 0, AndroidUtilities.dp(6), 0);
        // A minimum width of 20dp matches the badge's 20dp height, so one digit still gets a
        // square badge; longer counts widen it with 6dp side padding.
        unreadTextView.setMinWidth(AndroidUtilities.dp(20));
        addView(unreadTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 20, Gravity.END | Gravity.TOP, 0, 38, 14, 0));
    }

    /**
     * Shared setup for the four text lines: size in dp, a single line, and an ellipsis at the end
     * when the text is too long.
     */
    private static TextView text(Context context, int size, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        view.setTextColor(color);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly 72dp whatever the parent offers; width follows the parent's
        // spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(72), MeasureSpec.EXACTLY));
    }

    /** chat is the group of a group dialog, else null. */
    public void setDialog(TLRPC.TL_dialog dialog, TLRPC.User user, TLRPC.Chat chat, MessageObject message) {
        if (chat != null) {
            avatarDrawable.setInfo(chat);
            // avatarDrawable is set from the same peer before setImage receives it.
            avatarImageView.setImage(ImageLocation.getForChat(chat, false), "50_50", avatarDrawable, chat);
            nameTextView.setText(chat.title);
        } else {
            avatarDrawable.setInfo(user);
            avatarImageView.setImage(ImageLocation.getForUser(user, false), "50_50", avatarDrawable, user);
            nameTextView.setText(UserObject.getUserName(user));
        }
        messageTextView.setText(message != null ? message.messageText : "");
        // date is in Unix seconds. 1000L makes the millisecond value a long. The pattern gives
        // month-day and 24-hour time in the device's time zone.
        timeTextView.setText(message != null ? DateFormat.format("MM-dd HH:mm", message.messageOwner.date * 1000L) : "");
        unreadTextView.setText(String.valueOf(dialog.unread_count));
        // The count is set even when it is zero, but the badge shows only above zero, so a read
        // dialog shows no "0".
        unreadTextView.setVisibility(dialog.unread_count > 0 ? VISIBLE : GONE);
    }
}
