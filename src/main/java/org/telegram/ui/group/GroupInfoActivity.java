/*
 * Shows a group's title and member count for the chat id given as the "chat_id" string argument.
 * createView lays out two text views and, if MessagesController does not have the chat cached,
 * asks it to load the full chat. updateChat fills the texts from whatever is cached. The
 * updateInterfaces observer, added in onFragmentCreate and removed in onFragmentDestroy, calls
 * updateChat again on each notification, so the texts fill in once the chat arrives.
 */
package org.telegram.ui.group;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.util.NumberUtils;

/**
 * The group named by a scanned code ("chat_id"): its title and member count, asked from the server
 * when the group is not known here; its id until then.
 */
public class GroupInfoActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private final int chatId;
    private TextView titleText;
    private TextView membersText;

    public GroupInfoActivity(Bundle args) {
        super(args);
        // The id arrives as a string and is parsed once here by NumberUtils.toInt.
        chatId = NumberUtils.toInt(args.getString("chat_id"));
    }

    @Override
    public boolean onFragmentCreate() {
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.updateInterfaces);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Removing the observer stops notifications reaching a destroyed fragment whose views are
        // gone.
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.updateInterfaces);
    }

    @Override
    public View createView(Context context) {
        createBackActionBar(new BackDrawable(false), LocaleController.getString("GroupInfo", R.string.GroupInfo));
        LinearLayout layout = createVerticalLayout(context);
        layout.setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(24), AndroidUtilities.dp(24), 0);
        titleText = new TextView(context);
        titleText.setTextSize(18);
        layout.addView(titleText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        membersText = new TextView(context);
        membersText.setTextSize(14);
        layout.addView(membersText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 8, 0, 0));
        if (MessagesController.getInstance(currentAccount).getChat(chatId) == null) {
            // The chat is requested only when it is not cached; the texts are refreshed when an
            // updateInterfaces notification arrives later.
            MessagesController.getInstance(currentAccount).loadFullChat(chatId, 0, true);
        }
        // The texts are filled at once, so the screen shows the id while the chat loads.
        updateChat();
        return fragmentView;
    }

    private void updateChat() {
        TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(chatId);
        // While the chat or its title is unknown, the title falls back to the numeric id, for
        // example "12345".
        titleText.setText(chat != null && chat.title != null ? chat.title : String.valueOf(chatId));
        // The member count is formatted as a plural string; it stays blank until the chat is
        // known.
        membersText.setText(chat != null ? LocaleController.formatPluralString("Members", chat.participants_count) : "");
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // The titleText check skips notifications that arrive before createView has built the
        // views.
        if (id == NotificationCenter.updateInterfaces && titleText != null) {
            updateChat();
        }
    }
}
