/*
 * Builds the contacts screen on a NewContactsAdapter and keeps it current through two
 * notifications. contactsDidLoaded makes the adapter rebuild its rows, and ContactNumPush carries
 * the count of waiting friend requests into the header. The count is fetched once, when the
 * fragment is created, and posted through the NotificationCenter on the UI thread, so this screen
 * and any other observer receive it alike. Observers are added in onFragmentCreate and removed in
 * onFragmentDestroy.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.tgnet.NewContacts;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.NewContactsAdapter;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.profile.NewProfileActivity;

import java.util.List;

/**
 * The contacts: the header rows (new friends with the count of requests waiting, group chats,
 * group notices, invite), then the contacts by name; a tap opens the contact's profile.
 */
public class ContactsActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    public boolean showTabContainer;
    /**
     * Null until createView runs. didReceivedNotification checks it because the count request sent
     * in onFragmentCreate can answer before the views exist; a notification arriving then is
     * dropped.
     */
    private NewContactsAdapter adapter;

    public ContactsActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.contactsDidLoaded);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.ContactNumPush);
        loadNewFriendNum();
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.contactsDidLoaded);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.ContactNumPush);
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("Contacts", R.string.Contacts));

        FrameLayout frameLayout = new FrameLayout(context);
        fragmentView = frameLayout;
        RecyclerView listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new NewContactsAdapter(context, false, null, false, false);
        adapter.setOnItemClickListener(new NewContactsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int viewType, int position) {
                // Positions index the adapter's own data rows. The check drops header rows and any
                // position left stale after a rebuild, so get never goes out of range.
                List<NewContacts> rows = adapter.getDatas();
                if (viewType != NewContacts.TYPE_USER || position < 0 || position >= rows.size()) {
                    return;
                }
                Bundle args = new Bundle();
                // The profile screen is given the contact's id under the key user_id.
                args.putInt("user_id", rows.get(position).id);
                presentFragment(new NewProfileActivity(args));
            }

            @Override
            public void onClickHeader(int index) {
                // 0 is new friends; group chats, group notices and invite have no screen here.
                if (index == 0) {
                    presentFragment(new NewFriendActivity());
                }
            }
        });
        listView.setAdapter(adapter);
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Contacts are reloaded on every resume, so changes made elsewhere show up when the user
        // comes back to this screen.
        ContactsController.getInstance(currentAccount).loadContacts();
    }

    /** The requests that others sent and that wait for this user's answer. */
    private void loadNewFriendNum() {
        TLRPC.UserListAddContactsRequest req = new TLRPC.UserListAddContactsRequest();
        getConnectionsManager().sendRequest(req, (response, error) -> {
            // An error or any other response type leaves the header count as it was.
            if (!(response instanceof TLRPC.UserListAddContactsResponse)) {
                return;
            }
            int count = 0;
            for (TLRPC.User user : ((TLRPC.UserListAddContactsResponse) response).users) {
                // Only users with state 0 and is_self_add 0 are counted. With three such users
                // plus one whose is_self_add is 1, the header shows 3.
                if (user.state == 0 && user.is_self_add == 0) {
                    count++;
                }
            }
            // Copied into a local that is never reassigned so the lambda can capture it; count
            // changes inside the loop and so cannot be captured.
            int num = count;
            // Posting on the UI thread lets every observer, this screen included, update views
            // directly.
            AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.ContactNumPush, num));
        });
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (adapter == null) {
            return;
        }
        if (id == NotificationCenter.contactsDidLoaded) {
            adapter.updateDatas(false);
        } else if (id == NotificationCenter.ContactNumPush) {
            // The count arrives boxed as the first argument, as posted by loadNewFriendNum.
            adapter.setNewFriendNum((Integer) args[0]);
        }
    }
}
