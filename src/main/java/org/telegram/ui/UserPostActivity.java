/*
 * Lists the goods posted by the user whose id comes in the "id" argument; each row shows a
 * description and a money value. createView builds a RecyclerView over the goods list plus a
 * hidden, centred empty text, then loadGoods asks the server for page 1 with up to 50 items. The
 * reply is handled on the UI thread. A SearchItemResponse replaces the list and refreshes the
 * adapter. The empty text shows whenever the list is still empty afterwards, whatever the reply
 * was.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Components.LayoutHelper;

import java.util.ArrayList;

/** The goods that the user "id" has posted: description and price. */
public class UserPostActivity extends BaseFragment {

    /**
     * Filled only in the reply callback on the UI thread; the adapter reads it directly, so it
     * must change before notifyDataSetChanged is called.
     */
    private final ArrayList<TLRPC.GoodsInfo> goods = new ArrayList<>();
    private RecyclerView listView;
    private TextView emptyView;

    public UserPostActivity(Bundle args) {
        super(args);
    }

    @Override
    public View createView(Context context) {
        actionBar.setAllowOverlayTitle(true);
        createBackActionBar(LocaleController.getString("PostProduct", R.string.PostProduct));
        FrameLayout frameLayout = new FrameLayout(context);
        fragmentView = frameLayout;
        listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Every row is the same white TextCell, so the adapter needs no view types.
                TextCell cell = new TextCell(context);
                cell.setBackgroundColor(0xffffffff);
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // The last argument below draws a divider under every row except the last: with 3
                // goods, positions 0 and 1 get one and position 2 does not.
                TLRPC.GoodsInfo info = goods.get(position);
                ((TextCell) holder.itemView).setTextAndValue(info.desc, String.valueOf(info.getMoney()), position < goods.size() - 1);
            }

            @Override
            public int getItemCount() {
                return goods.size();
            }
        });
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setText(LocaleController.getString("NoGoodsPosted", R.string.NoGoodsPosted));
        emptyView.setTextColor(0xff999999);
        emptyView.setVisibility(View.GONE);
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        // Loading starts only after listView and emptyView exist, because the reply callback uses
        // both.
        loadGoods();
        return fragmentView;
    }

    private void loadGoods() {
        TLRPC.SearchItemRequest req = new TLRPC.SearchItemRequest();
        // A missing "id" sends 0 as the user id.
        req.user_id = arguments.getInt("id", 0);
        req.page = 1;
        // A single request for page 1 of 50 is all that is sent, so at most 50 goods are listed.
        req.per_page = 50;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC.SearchItemResponse) {
                // Clearing before addAll replaces the rows rather than appending, so a repeated
                // load does not duplicate them.
                goods.clear();
                goods.addAll(((TLRPC.SearchItemResponse) response).item_list);
                listView.getAdapter().notifyDataSetChanged();
            }
            // This runs for every reply, so an error keeps the current rows and shows the empty
            // text only if there are none.
            emptyView.setVisibility(goods.isEmpty() ? View.VISIBLE : View.GONE);
        }));
    }
}
