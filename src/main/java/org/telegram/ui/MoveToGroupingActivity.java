/*
 * Shows the user's tags as a list they can pick from and returns the picked tags to whoever
 * listens for NotificationCenter.moveGroupName. Tags already chosen arrive in the Bundle under
 * "tags" and are held until the server's tag list loads. createView builds the action bar and
 * list, then calls init, which requests the tags and fills the adapter. Done posts the adapter's
 * selection and closes the fragment.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.MoveToGroupingAdapter;
import org.telegram.ui.Components.LayoutHelper;

public class MoveToGroupingActivity extends BaseFragment {
    private static final int done_button = 1;

    private RecyclerView mRvGrouping;
    private TextView mTvEmpty;

    private MoveToGroupingAdapter mAdapter;

    /**
     * Tags selected on entry, copied from the "tags" argument; stays empty when that argument is
     * missing or empty.
     */
    private ArrayList<TLRPC.UserTag> mSelectDatas = new ArrayList<>();

    public MoveToGroupingActivity(Bundle args) {
        super(args);
        // getSerializable returns null when the key is absent, which the check below handles.
        ArrayList<TLRPC.UserTag> datas = (ArrayList<TLRPC.UserTag>)args.getSerializable("tags");
        if(datas != null && !datas.isEmpty()) {
            mSelectDatas.addAll(datas);
        }
    }

    @Override
    public View createView(Context context) {
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_move_to_grouping, null);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("MoveToGroup", R.string.MoveToGroup));
        // Uses id 1, so it cannot be confused with the back button's id -1 handled in onItemClick.
        actionBar.createMenu().addItem(done_button, LocaleController.getString("Done", R.string.Done), R.color.blue);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == done_button) {
                    // Sends the adapter's current selection rather than mSelectDatas, so listeners
                    // receive what the user ended with.
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.moveGroupName, mAdapter.getSelectDatas());
                    finishFragment();
                }
            }
        });
        mRvGrouping = view.findViewById(R.id.rv_grouping);
        mTvEmpty = view.findViewById(R.id.tv_empty);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        mRvGrouping.setLayoutManager(layoutManager);
        // Must run after both views are found, because the request callback in init toggles
        // mRvGrouping and mTvEmpty.
        init(view, context);
        frameLayout.addView(view, LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return fragmentView;
    }

    // Loads the user's tags and shows either the list or the empty view
    private void init(View view, final Context context) {
        mAdapter = new MoveToGroupingAdapter(context);
        mRvGrouping.setAdapter(mAdapter);
        TLRPC.UserListTagRequest req = new TLRPC.UserListTagRequest();
        // The callback runs off the main thread, so view updates are posted to the UI thread. When
        // error is non-null, nothing changes.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                TLRPC.UserListTagResponse tagRes = (TLRPC.UserListTagResponse) response;
                if(tagRes.tags != null){
                    if(tagRes.tags != null && tagRes.tags.size()>0) {
                        mAdapter.setDatas(tagRes.tags);
                        // The preselected tags reach the adapter only once the loaded list has
                        // been set.
                        mAdapter.setSelectDatas(mSelectDatas);
                        mRvGrouping.setVisibility(View.VISIBLE);
                        mTvEmpty.setVisibility(View.GONE);
                    }else{
                        mRvGrouping.setVisibility(View.GONE);
                        mTvEmpty.setVisibility(View.VISIBLE);
                    }
                }else{
                    // A null tags list shows the empty view and a toast. An empty but non-null
                    // list shows the empty view without a toast.
                    mRvGrouping.setVisibility(View.GONE);
                    mTvEmpty.setVisibility(View.VISIBLE);
                    ToastUtil.show("获取失败");
                }
            }
        }), 10);
    }
}
