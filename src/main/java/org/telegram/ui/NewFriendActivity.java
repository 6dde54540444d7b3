/*
 * Shows the account's list of friend requests fetched from the server, with an empty-state text
 * when there are none. initView and onResume both call getData. getData sends a
 * UserListAddContactsRequest and, on success, posts ContactNumPush with 0 and hands the returned
 * users to MyAdapter, switching between the list and the empty text. Each row shows the user's
 * name, verify_info, avatar and a button whose label and enabled state come from the request's
 * state. Tapping the button on a pending request opens SendAgreeFriendActivity. Tapping the row
 * opens either the profile or the request details. The fragment also listens for closeChats and
 * removes itself from the stack when it arrives.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.profile.NewProfileActivity;

public class NewFriendActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate{

    private TextView mTvEmpty;
    private RecyclerView mRecyclerView;
    private MyAdapter mMyAdapter;

    public NewFriendActivity() {
    }

    @Override
    public boolean onFragmentCreate() {
        // Registered here and removed in onFragmentDestroy; the two must stay paired so the
        // fragment does not keep receiving notifications after it is destroyed.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.closeChats);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.closeChats);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("NewFriend", R.string.NewFriend));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button id; there are no other menu items.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_new_friend, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);

        return fragmentView;
    }

    private void initView(View view) {
        mTvEmpty = view.findViewById(R.id.tv_empty);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(getParentActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mMyAdapter = new MyAdapter();
        mRecyclerView.setAdapter(mMyAdapter);
        // Runs while the view is being built; onResume calls getData again, so the list is fetched
        // each time the screen returns to the foreground.
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    private void getData() {
        TLRPC.UserListAddContactsRequest friendRequest = new TLRPC.UserListAddContactsRequest();
        friendRequest.page = 0;
        friendRequest.per_page = 0;
        // The delegate's work is posted to the UI thread because the views below may only be
        // touched there.
        ConnectionsManager.getInstance(currentAccount).sendRequest(friendRequest, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                // Only a successful fetch posts ContactNumPush with argument 0, and it is queued
                // as its own UI task after this one.
                AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.ContactNumPush, 0));
                // A success response is cast straight to UserListAddContactsResponse.
                TLRPC.UserListAddContactsResponse friendResp = (TLRPC.UserListAddContactsResponse) response;
                // A null or empty users list hides the list and shows the empty text. The adapter
                // keeps its old rows, which stay hidden.
                if (friendResp.users != null && friendResp.users.size() > 0) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mTvEmpty.setVisibility(View.GONE);
                    mMyAdapter.setData(friendResp.users);
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    mTvEmpty.setVisibility(View.VISIBLE);
                }
            } else {
                 // A request error shows the same empty text as an empty list.
                 mRecyclerView.setVisibility(View.GONE);
                 mTvEmpty.setVisibility(View.VISIBLE);
            }
        }), 10);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.closeChats) {
            removeSelfFromStack();
        }
    }

    public class MyAdapter extends RecyclerView.Adapter{

        /**
         * Replaced by a new drawable on every bind; it is only used inside onBindViewHolder.
         */
        private AvatarDrawable avatarDrawable;

        private ArrayList<TLRPC.User> users = new ArrayList<>();
        /**
         * Keeps a reference to the caller's list rather than copying it, then redraws every row.
         */
        public void setData(ArrayList<TLRPC.User> users){
            this.users = users;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getParentActivity()).inflate(R.layout.item_new_friend, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            MyViewHolder myViewHolder = (MyViewHolder)holder;
            // Only first_name is shown; last_name is not used.
            myViewHolder.tvName.setText(users.get(position).first_name);
            myViewHolder.tvMsg.setText(users.get(position).verify_info);

            TLRPC.FileLocation photoLocation = null;
            if (users.get(position).photo != null) {
                photoLocation = users.get(position).photo.photo_small;
            }
            avatarDrawable = new AvatarDrawable(users.get(position), true);
            avatarDrawable.setColor(Theme.getColor(Theme.key_avatar_backgroundInProfileBlue));
            myViewHolder.ivHead.setImage(photoLocation,  "50_50", avatarDrawable);

            // 0 leaves the button enabled as "Agree"; 1, 2 and 3 show a disabled status label. Any
            // other value leaves the text and enabled state of the recycled holder unchanged.
            switch (users.get(position).state) {
                case 0:
                    myViewHolder.tvAgree.setText(LocaleController.getString("Agree",R.string.Agree ));
                    myViewHolder.tvAgree.setEnabled(true);
                    break;
                case 1:
                    myViewHolder.tvAgree.setText(LocaleController.getString("Agreed",R.string.Agreed));
                    myViewHolder.tvAgree.setEnabled(false);
                    break;
                case 2:
                    myViewHolder.tvAgree.setText(LocaleController.getString("Rejected",R.string.Rejected));
                    myViewHolder.tvAgree.setEnabled(false);
                    break;
                case 3:
                    myViewHolder.tvAgree.setText(LocaleController.getString("Invalid",R.string.Invalid));
                    myViewHolder.tvAgree.setEnabled(false);
                    break;
            }

            // When is_self_add is 1 and state is 2, the button is hidden and the message is
            // replaced. The else branch must set VISIBLE because recycled holders may carry the
            // GONE state from an earlier row.
            if (users.get(position).is_self_add == 1 && users.get(position).state == 2) {
                myViewHolder.tvAgree.setVisibility(View.GONE);
                myViewHolder.tvMsg.setText(LocaleController.getString("RejectedYourFriendRequest", R.string.RejectedYourFriendRequest));
            } else {
                myViewHolder.tvAgree.setVisibility(View.VISIBLE);
            }

            // The lambda reads users at click time using the position captured at bind time. Only
            // state 0 reacts, opening SendAgreeFriendActivity with the user and type 1.
            myViewHolder.tvAgree.setOnClickListener(view -> {
                if (users.get(position).state == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", users.get(position));
                    bundle.putInt("type", 1);
                    presentFragment(new SendAgreeFriendActivity(bundle));
                }

            });

            // For an accepted request (state 1), the user is looked up in MessagesController. If
            // that user is missing, not a contact, or deleted, the request page opens; otherwise
            // the profile opens by id. Every other state opens the request page.
            myViewHolder.itemView.setOnClickListener(view -> {
                if (users.get(position).state == 1) {
                    TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(users.get(position).id);
                    if (user == null || !user.contact || user.deleted) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user", users.get(position));
                        presentFragment(new FriendRequestActivity(bundle));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("user_id", users.get(position).id);
                        presentFragment(new NewProfileActivity(bundle));
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", users.get(position));
                    presentFragment(new FriendRequestActivity(bundle));
                }
            });
        }

        @Override
        public int getItemCount() {
            // Guards against setData being called with null, which would otherwise make size()
            // throw.
            if (users != null) {
                return users.size();
            }
            return 0;
        }

        private class MyViewHolder extends RecyclerView.ViewHolder{
            private BackupImageView ivHead;
            private TextView tvName;
            private TextView tvMsg;
            private TextView tvAgree;
            public MyViewHolder(View view){
                super(view);
                ivHead = view.findViewById(R.id.iv_head);
                tvName = view.findViewById(R.id.tv_name);
                tvMsg = view.findViewById(R.id.tv_msg);
                tvAgree = view.findViewById(R.id.tv_agree);
            }
        }
    }
}
