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
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.util.NumberUtils;

/** The group named by a scanned code ("chat_id"): its title when known here, and its id. */
public class GroupInfoActivity extends BaseFragment {

    private final int chatId;

    public GroupInfoActivity(Bundle args) {
        super(args);
        chatId = NumberUtils.toInt(args.getString("chat_id"));
    }

    @Override
    public View createView(Context context) {
        createBackActionBar(new BackDrawable(false), LocaleController.getString("GroupInfo", R.string.GroupInfo));
        LinearLayout layout = createVerticalLayout(context);
        layout.setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(24), AndroidUtilities.dp(24), 0);
        TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(chatId);
        TextView titleText = new TextView(context);
        titleText.setTextSize(18);
        titleText.setText(chat != null && chat.title != null ? chat.title : String.valueOf(chatId));
        layout.addView(titleText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return fragmentView;
    }
}
