/*
 * Shows one conversation, a private one or a group, keyed by dialog_id, and keeps it in step with
 * events from NotificationCenter. onFragmentCreate works out the dialog and registers six
 * observers, and onFragmentDestroy removes the same six. Each onResume asks MessagesController for
 * 100 messages tagged with this instance's classGuid. The matching messagesDidLoad reply replaces
 * the list, new messages for this dialog are appended without duplicates, and deletions are
 * removed by id. Every batch that becomes visible passes through onMessagesShown, which marks the
 * dialog read and starts self-destruct timers. The adapter draws each message as a plain bubble
 * aligned by direction, and notifyList rebinds the list and scrolls to the last one.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.ChatActivityEnterView;
import org.telegram.ui.Components.ChatTopMenuLayout;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.voip.VoIPHelper;
import org.telegram.ui.group.GroupInfoActivity;
import org.telegram.util.SelfDestroyMessageCenter;

import java.util.ArrayList;

/**
 * A chat with one user ("user_id") or a group ("chat_id"): the messages (a group's with each
 * sender's name), the field to send one, and the top menu (mute, read-then-destroy, call, more,
 * session key; a group's has no read-then-destroy or call).
 */
public class ChatActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * The id of the action-bar item that opens and closes the top menu; -1 is the back button.
     */
    private static final int menu_top = 1;
    /**
     * A counter shared by every instance. Each new ChatActivity takes the next value as its
     * classGuid, so a load reply can be matched to the instance that asked for it.
     */
    private static int lastClassGuid;

    private final int classGuid = ++lastClassGuid;
    private int user_id;
    /**
     * Positive for a private chat (the user id) and negative for a group (minus the chat id). For
     * example, chat_id 42 gives -42.
     */
    private long dialog_id;
    private TLRPC.Chat currentChat;
    /**
     * The adapter's backing list; its index order is the display order, and notifyList scrolls to
     * the last index.
     */
    private final ArrayList<MessageObject> messages = new ArrayList<>();
    private ChatTopMenuLayout chatTopMenuLayout;
    private ChatActivityEnterView chatActivityEnterView;
    private RecyclerView chatListView;
    private MessagesAdapter adapter;

    public ChatActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        user_id = arguments.getInt("user_id", 0);
        int chatId = arguments.getInt("chat_id", 0);
        if (chatId != 0) {
            currentChat = MessagesController.getInstance(currentAccount).getChat(chatId);
        }
        // chat_id wins when both ids are given.
        dialog_id = chatId != 0 ? -chatId : user_id;
        // With neither id present the fragment refuses to be created, and this happens before any
        // observer is registered.
        if (dialog_id == 0) {
            return false;
        }
        NotificationCenter center = NotificationCenter.getInstance(currentAccount);
        center.addObserver(this, NotificationCenter.messagesDidLoad);
        center.addObserver(this, NotificationCenter.didReceivedNewMessages);
        center.addObserver(this, NotificationCenter.messagesDeleted);
        center.addObserver(this, NotificationCenter.dialogsNeedReload);
        center.addObserver(this, NotificationCenter.toggleSessionSecretShowMessage);
        center.addObserver(this, NotificationCenter.closeChats);
        // If the dialog is not in the cached dialog map yet, a dialog load is started; the
        // dialogsNeedReload observer then refreshes the top menu.
        if (MessagesController.getInstance(currentAccount).dialogs_dict.get(dialog_id) == null) {
            MessagesController.getInstance(currentAccount).loadDialogs();
        }
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // These removals must match the six addObserver calls above one for one; a missing one
        // would leave this destroyed fragment receiving events.
        NotificationCenter center = NotificationCenter.getInstance(currentAccount);
        center.removeObserver(this, NotificationCenter.messagesDidLoad);
        center.removeObserver(this, NotificationCenter.didReceivedNewMessages);
        center.removeObserver(this, NotificationCenter.messagesDeleted);
        center.removeObserver(this, NotificationCenter.dialogsNeedReload);
        center.removeObserver(this, NotificationCenter.toggleSessionSecretShowMessage);
        center.removeObserver(this, NotificationCenter.closeChats);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        updateTitle();
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == menu_top) {
                    chatTopMenuLayout.toggleShow();
                }
            }
        });
        actionBar.createMenu().addItem(menu_top, R.drawable.ic_ab_other);

        LinearLayout layout = createVerticalLayout(context);
        // The background colour is read once, when the view is built, so a new choice shows the
        // next time a chat is opened.
        layout.setBackgroundColor(ChatBackgroundActivity.getBackgroundColor());

        chatActivityEnterView = new ChatActivityEnterView(context);
        ChatActivityEnterView.ChatActivityEnterViewDelegate delegate = new ChatActivityEnterView.ChatActivityEnterViewDelegate() {
            @Override
            public void onMessageSend(CharSequence message) {
                // The text goes to dialog_id, so a group message is sent to the negative chat id.
                SendMessagesHelper.getInstance(currentAccount).sendMessage(message.toString(), dialog_id);
            }

            @Override
            public void didPressedButton(int button) {
                // Button 7 starts a call to user_id, not dialog_id. If that user is not cached,
                // nothing happens.
                if (button == 7) {
                    TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
                    if (user != null) {
                        VoIPHelper.startCall(user, getParentActivity(), MessagesController.getInstance(currentAccount).getUserFull(user_id));
                    }
                }
            }
        };
        chatActivityEnterView.setDelegate(delegate);

        chatTopMenuLayout = new ChatTopMenuLayout(context, this);
        // The top menu shares the enter view's delegate, so a call pressed in either one goes
        // through didPressedButton.
        chatTopMenuLayout.setDelegate(delegate);
        // The int cast keeps the sign, so a group with chat id 42 passes -42 here, as it does on
        // every dialogsNeedReload refresh.
        chatTopMenuLayout.setUserId((int) dialog_id, dialog_id);
        layout.addView(chatTopMenuLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        chatListView = new RecyclerView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Stacking from the end keeps a short conversation against the bottom, next to the input
        // field.
        layoutManager.setStackFromEnd(true);
        chatListView.setLayoutManager(layoutManager);
        adapter = new MessagesAdapter(context);
        chatListView.setAdapter(adapter);
        // A height of 0 with weight 1 lets the list take all the space between the top menu and
        // the input field.
        layout.addView(chatListView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1f));

        layout.addView(chatActivityEnterView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The messages reload on every resume; the reply tagged with classGuid then replaces the
        // whole list.
        MessagesController.getInstance(currentAccount).loadMessages(dialog_id, 100, classGuid);
    }

    private void updateTitle() {
        // It can be called from didReceivedNotification before createView has run, when there is
        // no action bar yet.
        if (actionBar == null) {
            return;
        }
        if (currentChat != null) {
            actionBar.setTitle(currentChat.title);
        } else {
            actionBar.setTitle(UserObject.getUserName(MessagesController.getInstance(currentAccount).getUser(user_id)));
        }
    }

    public TLRPC.Chat getCurrentChat() {
        return currentChat;
    }

    public boolean isGroup() {
        return currentChat != null;
    }

    /** The top menu's "more": the profile of this chat's peer, or the group's info. */
    public void clickMore() {
        Bundle args = new Bundle();
        if (currentChat != null) {
            // The group screen gets the id as a string, while the profile below gets int and long
            // values.
            args.putString("chat_id", String.valueOf(currentChat.id));
            presentFragment(new GroupInfoActivity(args));
            return;
        }
        args.putInt("user_id", user_id);
        args.putLong("dialog_id", dialog_id);
        presentFragment(new NewChatProfileActivity(args));
    }

    /**
     * Messages shown here count as read: the dialog is marked read, and each incoming
     * self-destruct message starts its timer and is reported to the server.
     */
    private void onMessagesShown(ArrayList<MessageObject> shown) {
        // This becomes the highest id among the incoming messages in the batch; outgoing ones are
        // skipped and never count as read or self-destruct. For example, incoming 5, outgoing 7
        // and incoming 6 give 6.
        int maxIncoming = 0;
        ArrayList<MessageObject> selfDestruct = new ArrayList<>();
        for (MessageObject object : shown) {
            if (object.isOut()) {
                continue;
            }
            maxIncoming = Math.max(maxIncoming, object.getId());
            // Reloads on resume bring back messages that were already shown. Only those whose
            // destroyDuring is still 0 are started and reported.
            if (SelfDestroyMessageCenter.isSelfDestroyMessage(object) && object.messageOwner.destroyDuring == 0) {
                SelfDestroyMessageCenter.getInstance().judgeToSelfDestroyMessage(object);
                selfDestruct.add(object);
            }
        }
        // A batch with no incoming message leaves the read state alone.
        if (maxIncoming != 0) {
            MessagesController.getInstance(currentAccount).markDialogAsRead(dialog_id, maxIncoming);
        }
        // The report is sent for every batch, including when no self-destruct message was found.
        SelfDestroyMessageCenter.sendReadSelfDestructHistoryRequest(currentAccount, MessagesController.getInstance(currentAccount).getInputPeer((int) dialog_id), selfDestruct, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.messagesDidLoad) {
            // args[2] carries the guid of the load request, so a load asked for by another chat
            // screen is ignored here.
            if ((Integer) args[2] != classGuid) {
                return;
            }
            // A load replaces the whole list rather than merging, so the list always shows exactly
            // the last loaded page.
            messages.clear();
            messages.addAll((ArrayList<MessageObject>) args[1]);
            updateTitle();
            notifyList();
            onMessagesShown(messages);
        } else if (id == NotificationCenter.didReceivedNewMessages) {
            // args[0] is the dialog id as a Long; messages for other dialogs are dropped.
            if ((Long) args[0] != dialog_id) {
                return;
            }
            // The list is copied before filtering so that removeIf does not change the list the
            // notifier passes to other observers.
            ArrayList<MessageObject> received = new ArrayList<>((ArrayList<MessageObject>) args[1]);
            // A message already shown, loaded or sent here, is not added again.
            received.removeIf(object -> messages.stream().anyMatch(shown -> shown.getId() == object.getId()));
            messages.addAll(received);
            notifyList();
            // Only the newly added messages are passed on, so the ones shown earlier are not
            // marked or reported again.
            onMessagesShown(received);
        } else if (id == NotificationCenter.messagesDeleted) {
            ArrayList<Integer> ids = (ArrayList<Integer>) args[0];
            // The list is refreshed only when at least one id matched.
            if (messages.removeIf(object -> ids.contains(object.getId()))) {
                notifyList();
            }
        } else if (id == NotificationCenter.dialogsNeedReload || id == NotificationCenter.toggleSessionSecretShowMessage) {
            // It is null until createView runs; the menu then reads its state fresh when it is
            // built.
            if (chatTopMenuLayout != null) {
                chatTopMenuLayout.setUserId((int) dialog_id, dialog_id);
            }
        } else if (id == NotificationCenter.closeChats) {
            removeSelfFromStack();
        }
    }

    private void notifyList() {
        // Events can arrive before the view exists. The list is still updated and appears once the
        // adapter is created.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (!messages.isEmpty()) {
                chatListView.scrollToPosition(messages.size() - 1);
            }
        }
    }

    private class MessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;

        MessagesAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // onBindViewHolder relies on the FrameLayout's first child being this TextView.
            FrameLayout cell = new FrameLayout(context);
            cell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            TextView text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            text.setTextColor(0xff222222);
            // Long texts wrap at 260dp, so a bubble never spans the whole row.
            text.setMaxWidth(AndroidUtilities.dp(260));
            text.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(8), AndroidUtilities.dp(12), AndroidUtilities.dp(8));
            cell.addView(text, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.START, 10, 4, 10, 4));
            return new RecyclerListView.Holder(cell);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MessageObject object = messages.get(position);
            TextView text = (TextView) ((FrameLayout) holder.itemView).getChildAt(0);
            // The sender's name is looked up only for incoming messages in a group. Private chats,
            // outgoing messages and senders missing from the cache show the text alone.
            TLRPC.User sender = isGroup() && !object.isOut() ? MessagesController.getInstance(currentAccount).getUser(object.messageOwner.from_id) : null;
            // For example, a group message from a user named Ann reads "Ann" on one line and the
            // text on the next.
            text.setText(sender == null ? object.messageText : UserObject.getUserName(sender) + "\n" + object.messageText);
            // The colour and the gravity below are set on every bind, for both directions, because
            // holders are recycled. A reused outgoing bubble would otherwise keep its blue colour
            // and end alignment.
            text.setBackgroundColor(object.isOut() ? 0xffd5eaff : 0xffffffff);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) text.getLayoutParams();
            params.gravity = object.isOut() ? Gravity.END : Gravity.START;
            text.setLayoutParams(params);
        }
    }
}
