/*
 * Shows the chats held in MessagesController's dialogs list, which this class reads directly
 * without copying. The adapter counts and binds straight from that list, so a refresh is just
 * notifyDataSetChanged plus the empty-text and unread-badge update in updateViews. A reload is
 * requested on each resume. The dialogsNeedReload notification, observed between onFragmentCreate
 * and onFragmentDestroy, triggers updateViews. A tap turns the dialog's signed id into a chat_id
 * or user_id argument for ChatActivity.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Cells.DialogCell;
import org.telegram.ui.Components.IBottomTabActivity;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import java.util.ArrayList;

/** The main screen: the list of chats, newest first; a tap opens the chat. */
public class DialogsActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * When set and the host activity is an IBottomTabActivity, updateViews also pushes the unread
     * count to the host's tab bar.
     */
    public boolean showTabContainer;
    private RecyclerView listView;
    private TextView emptyView;
    private DialogsAdapter adapter;

    public DialogsActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.dialogsNeedReload);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.dialogsNeedReload);
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("AppName", R.string.AppName));

        FrameLayout frameLayout = new FrameLayout(context);
        fragmentView = frameLayout;

        listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new DialogsAdapter(context);
        listView.setAdapter(adapter);
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        emptyView = new TextView(context);
        emptyView.setText(LocaleController.getString("NoChats", R.string.NoChats));
        emptyView.setTextSize(16);
        emptyView.setTextColor(0xff959595);
        emptyView.setGravity(Gravity.CENTER);
        // Added after the list so it draws on top of it; updateViews hides it whenever there is at
        // least one chat.
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // Run once here so the empty text and the badge are correct before any notification
        // arrives.
        updateViews();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests fresh dialogs each time the screen returns to the front.
        MessagesController.getInstance(currentAccount).loadDialogs();
    }

    private void openChat(int position) {
        // The position is read from the holder at tap time and can be -1
        // (RecyclerView.NO_POSITION) while the list is changing; the range check drops it.
        if (position < 0 || position >= getDialogs().size()) {
            return;
        }
        Bundle args = new Bundle();
        long did = getDialogs().get(position).id;
        // Negative ids mark group chats and positive ids mark users: -42 opens chat_id 42, and 42
        // opens user_id 42.
        args.putInt(did < 0 ? "chat_id" : "user_id", (int) Math.abs(did));
        presentFragment(new ChatActivity(args));
    }

    private ArrayList<TLRPC.TL_dialog> getDialogs() {
        return MessagesController.getInstance(currentAccount).dialogs;
    }

    private void updateViews() {
        // adapter is null until createView runs, and emptyView is created in that same call, so
        // this one guard covers both.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(getDialogs().isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (showTabContainer && getParentActivity() instanceof IBottomTabActivity) {
            ((IBottomTabActivity) getParentActivity()).setUnReadCount(MessagesController.getInstance(currentAccount).getUnreadCount());
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.dialogsNeedReload) {
            updateViews();
        }
    }

    private class DialogsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;

        DialogsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // Counts straight from the shared list, so any change to that list must be followed by
            // notifyDataSetChanged, which updateViews does.
            return getDialogs().size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            DialogCell cell = new DialogCell(context);
            cell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            RecyclerView.ViewHolder holder = new RecyclerListView.Holder(cell);
            // The listener is set once per holder and reads the position at tap time, so it stays
            // correct after the holder is rebound to another row.
            cell.setOnClickListener(v -> openChat(holder.getAdapterPosition()));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TLRPC.TL_dialog dialog = getDialogs().get(position);
            // Both lookups use the one signed id: the user with the id as it is, the chat with it
            // negated. DialogCell receives both, along with the last message stored under the full
            // id.
            MessagesController controller = MessagesController.getInstance(currentAccount);
            ((DialogCell) holder.itemView).setDialog(dialog, controller.getUser((int) dialog.id), controller.getChat((int) -dialog.id), controller.dialogMessage.get(dialog.id));
        }
    }
}
