/*
 * Builds a 64dp list row for one user or chat, with a round avatar, a name line over a status
 * line, and an add button and check box at the right edge, and it draws its own optional divider
 * along the top. The constructor creates every child once, and its arguments fix the layout for
 * the life of the cell. After that, setData refills the avatar and the texts each time the row is
 * reused. setChecked can show the check box only when the cell was built with a nonzero checkbox
 * argument. showTopDividerLine sets a flag that onDraw reads.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

/**
 * A 64dp row for a user: round avatar, name, status line; a check box (when made with one, once setChecked is called) and an
 * add button on the right (when asked for); an optional line at the top.
 */
public class UserCell extends FrameLayout {

    /**
     * A 46dp view whose round radius is 23dp, half its size, so avatars are clipped to a full
     * circle.
     */
    private final BackupImageView avatarImageView;
    /**
     * One drawable, reused on every setData call; setInfo recolours it and it serves as the
     * placeholder while the real photo loads.
     */
    private final AvatarDrawable avatarDrawable = new AvatarDrawable();
    private final TextView nameTextView;
    private final TextView statusTextView;
    private final TextView addButton;
    /**
     * It has the same end gravity and 14dp right margin as addButton, so the two share one spot at
     * the right edge.
     */
    private final CheckBox checkBox;
    private final Paint dividerPaint = new Paint();
    private boolean showTopLine;
    /**
     * Fixed from the constructor's checkbox argument; setChecked reads it each time to decide
     * whether the box may appear.
     */
    private final boolean hasCheckBox;

    public UserCell(Context context, int padding, int checkbox, boolean admin) {
        this(context, padding, checkbox, admin, false);
    }

    /** padding: extra left indent in dp; checkbox: 0 for none. */
    public UserCell(Context context, int padding, int checkbox, boolean admin, boolean needAddButton) {
        super(context);
        // A FrameLayout skips onDraw by default, so without this line the top divider would never
        // be painted.
        setWillNotDraw(false);
        // The theme colour is read once, when the cell is built.
        dividerPaint.setColor(Theme.getColor(Theme.key_divider));

        avatarImageView = new BackupImageView(context);
        avatarImageView.setRoundRadius(AndroidUtilities.dp(23));
        addView(avatarImageView, LayoutHelper.createFrame(46, 46, Gravity.START | Gravity.CENTER_VERTICAL, 7 + padding, 0, 0, 0));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        nameTextView = new TextView(context);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        nameTextView.setSingleLine(true);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(nameTextView);
        statusTextView = new TextView(context);
        statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        statusTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        statusTextView.setSingleLine(true);
        statusTextView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(statusTextView);
        // The text column starts 15dp past the avatar's right edge (7 + 46 = 53dp, then 68dp), and
        // both move by padding. Its right margin is 96dp when there is an add button and 48dp when
        // there is not, so long names are cut with an ellipsis before they reach the button.
        addView(texts, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL, 68 + padding, 0, needAddButton ? 96 : 48, 0));

        addButton = new TextView(context);
        addButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addButton.setGravity(Gravity.CENTER);
        addButton.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(6), AndroidUtilities.dp(12), AndroidUtilities.dp(6));
        // Visibility is decided once here; after that only a caller holding getAddButton can
        // change it.
        addButton.setVisibility(needAddButton ? VISIBLE : GONE);
        addView(addButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL, 0, 0, 14, 0));

        checkBox = new CheckBox(context);
        // Neither clickable nor focusable, so a touch on the box does not stop there and the whole
        // row handles the tap.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        // It stays hidden until setChecked is called, even for a cell made with a check box.
        checkBox.setVisibility(GONE);
        hasCheckBox = checkbox != 0;
        addView(checkBox, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL, 0, 0, 14, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly 64dp whatever the parent offers; the width spec is
        // passed on unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }

    /**
     * Shows a user (or a chat): name null means the object's own name, status null means none;
     * resId, when not 0, is shown in place of the avatar.
     */
    public void setData(TLObject object, CharSequence name, CharSequence status, int resId) {
        if (object instanceof TLRPC.User) {
            TLRPC.User user = (TLRPC.User) object;
            // The avatar drawable gets this user's colour and initials before setImage, so the
            // placeholder matches the user.
            avatarDrawable.setInfo(user);
            avatarImageView.setImage(ImageLocation.getForUser(user, false), "50_50", avatarDrawable, user);
            nameTextView.setText(name != null ? name : UserObject.getUserName(user));
        } else if (object instanceof TLRPC.Chat) {
            TLRPC.Chat chat = (TLRPC.Chat) object;
            avatarDrawable.setInfo(chat);
            avatarImageView.setImage(ImageLocation.getForChat(chat, false), "50_50", avatarDrawable, chat);
            nameTextView.setText(name != null ? name : chat.title);
        } else {
            // For neither a user nor a chat the image is cleared and the name is shown as given,
            // which may be null and leave the line blank.
            avatarImageView.setImage(null, "50_50", null, null);
            nameTextView.setText(name);
        }
        // This comes after the branches on purpose: a nonzero resId overrides whatever image they
        // set.
        if (resId != 0) {
            avatarImageView.setImage(null, null, getResources().getDrawable(resId), null);
        }
        statusTextView.setText(status);
        // An empty or null status hides the second line, and the text block, centred vertically,
        // then shows the name alone in the middle of the row.
        statusTextView.setVisibility(TextUtils.isEmpty(status) ? GONE : VISIBLE);
    }

    /** Shows the check box (for a cell made with one) in the given state. */
    public void setChecked(boolean checked, boolean animated) {
        // The state is stored even when the cell has no check box; in that case the box simply
        // stays hidden.
        checkBox.setVisibility(hasCheckBox ? VISIBLE : GONE);
        checkBox.setChecked(checked);
        if (!animated) {
            // Without animation the drawable jumps to its final state, so a rebound row does not
            // play the check transition.
            checkBox.jumpDrawablesToCurrentState();
        }
    }

    public void showTopDividerLine(boolean show) {
        showTopLine = show;
        invalidate();
    }

    public TextView getAddButton() {
        return addButton;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showTopLine) {
            // The line is one pixel tall and runs from 68dp to the right edge, lining up with the
            // text column when padding is 0.
            canvas.drawRect(AndroidUtilities.dp(68), 0, getWidth(), 1, dividerPaint);
        }
    }
}
