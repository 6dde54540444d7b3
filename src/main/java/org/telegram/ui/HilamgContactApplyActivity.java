/*
 * Fetches the current account's pending contact requests each time the screen resumes and lists
 * them, one user row per request with a divider row between neighbours. A successful response
 * replaces applyList, resets the unhandled count in SharedConfig, caches every request's user in
 * MessagesController and then refreshes applyAdapter. The adapter maps even positions to contacts
 * and odd positions to dividers. Each contact's status picks the button's label and colors, and
 * decides whether a tap opens HilamgImportContactActivity for that request.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellalix.hilamg.R;

import java.util.ArrayList;
import java.util.List;

import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Cells.DividerCell;
import org.telegram.ui.Cells.UserCell;
import org.telegram.ui.Components.RecyclerListView;

public class HilamgContactApplyActivity extends BaseFragment {
    private RecyclerListView listView;
    /**
     * Written only inside the UI-thread callback of getContactApply and read by applyAdapter. It
     * is cleared before each refill, so repeated resumes don't stack duplicate rows.
     */
    private List<TLRPC.TL_hilamg_Contact> applyList = new ArrayList<>();

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("NewContact", R.string.NewContact));
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 closes the screen; any other menu id is ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        listView = new RecyclerListView(context);
        frameLayout.addView(listView);    //默认占满

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        listView.setLayoutManager(layoutManager);
        // applyAdapter is a field initializer, so it already exists by the time createView runs.
        listView.setAdapter(applyAdapter);

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fetch runs on every resume, not only on first creation, so the list is reloaded
        // whenever the fragment comes back to the foreground.
        getContactApply();
    }

    private void getContactApply() {
        TLRPC.Tl_hilamg_getRequestContacts req = new TLRPC.Tl_hilamg_getRequestContacts();
        req.userId = UserConfig.getInstance(currentAccount).clientUserId;
        // The reply is handled on the UI thread through runOnUIThread, so applyList is changed on
        // the same thread where the adapter reads it.
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // On error the list keeps its previous contents. The toast shows the server's text, or
            // the ApplyFailed string when that text is empty.
            if (error != null) {
                String message = error.text;
                ToastUtils.showShort(TextUtils.isEmpty(message) ? LocaleController.getString("ApplyFailed", R.string.ApplyFailed) : message);
                return;
            }
            TLRPC.TL_hilamg_requestContacts res = (TLRPC.TL_hilamg_requestContacts) response;
            // The unhandled count is reset to 0 only after a successful response, never on error.
            SharedConfig.setUnhandleCount(0);
            applyList.clear();
            applyList.addAll(res.requestContacts);

            for(TLRPC.TL_hilamg_Contact contact : applyList) {
                MessagesController.getInstance(currentAccount).putUser(contact.user, false);
            }
            applyAdapter.notifyDataSetChanged();
        }), 6);
    }

    private RecyclerView.Adapter applyAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            // viewType comes from getItemViewType below: 1 builds a divider, and anything else
            // builds a UserCell.
            if (viewType == 1) {
                view = new DividerCell(parent.getContext());
            } else {
                view = new UserCell(parent.getContext(), 0, 0, false, true);
            }

            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the cell.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                UserCell userCell = (UserCell) holder.itemView;
                // Halving the position gives the list index. With 3 contacts, positions 0, 2 and 4
                // map to indices 0, 1 and 2, while positions 1 and 3 are dividers.
                TLRPC.TL_hilamg_Contact contact = applyList.get(position / 2);
                final TLRPC.User user = contact.user;
                String content = contact.content;

                TextView btn_apply = userCell.getAddButton();
                int status = contact.status;
                // Statuses 0 and 1 show a grey label with no click action. Only status 2 gets a
                // blue button that opens the request.
                if (status == 0) {
                    btn_apply.setBackgroundColor(Color.WHITE);
                    btn_apply.setTextColor(Color.parseColor("#828282"));
                    btn_apply.setText(LocaleController.getString("HasAdd", R.string.HasAdd));
                    // The listener is cleared because recycled cells may still hold the status-2
                    // listener from an earlier row.
                    btn_apply.setOnClickListener(null);
                } else if (status == 2) {
                    btn_apply.setBackgroundResource(R.drawable.selector_blue_corner_4dp);
                    btn_apply.setTextColor(Color.WHITE);
                    btn_apply.setText(LocaleController.getString("View", R.string.View));
                    btn_apply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle args = new Bundle();
                            // The opened screen receives the requester's id, the wait_accept flag
                            // and the request message under these keys.
                            args.putInt("user_id", user.id);
                            args.putBoolean("wait_accept", true);
                            args.putString("apply_info", contact.content);
                            presentFragment(new HilamgImportContactActivity(args));
                        }
                    });
                } else if (status == 1) {
                    btn_apply.setBackgroundColor(Color.WHITE);
                    btn_apply.setTextColor(Color.parseColor("#828282"));
                    btn_apply.setText(LocaleController.getString("WaitAccept", R.string.WaitAccept));
                    btn_apply.setOnClickListener(null);
                }
                // An empty request message is replaced by the PleaseAccept string before it is
                // passed to setData.
                content = TextUtils.isEmpty(content) ? LocaleController.getString("PleaseAccept",
                        R.string.PleaseAccept) : content;
                userCell.setData(user, UserObject.getFirstName(user), content, 0);
            } else {
                DividerCell dividerCell = (DividerCell) holder.itemView;
                // Indents the divider 60dp from the left and keeps its own top and bottom padding.
                dividerCell.setPadding(AndroidUtilities.dp(60), dividerCell.getPaddingTop(), 0, dividerCell.getPaddingBottom());
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Even positions give 0 (a contact row) and odd positions give 1 (a divider).
            return (position % 2);
        }

        // contacts interleaved with dividers
        @Override
        public int getItemCount() {
            // n contacts need n-1 dividers, so there are 2n-1 rows; for example, 3 contacts give 5
            // rows. The empty check keeps the count at 0 instead of -1.
            return applyList.isEmpty() ? 0 : applyList.size() * 2 - 1;
        }
    };
}
