/*
 * Shows the user's coin balance, a sign-in streak tip and a server-supplied task list inside a
 * pull-to-refresh RecyclerView. initView binds the views and starts three asynchronous requests:
 * the task list, the wallet balance and the sign-in info. Each reply is moved to the UI thread
 * before it touches any view. The tasks field is shared between the task-list callback, which
 * refills it, and MyAdapter, which reads it when binding rows. Pull-to-refresh and load-more both
 * fetch the full list and the balance again, and the list callback is what stops the refresh
 * animation.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellalix.hilamg.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;

/**
 * 赚取金币
 *
 */

public class EarnGoldActivity extends BaseFragment implements View.OnClickListener {

    private TextView mTvCoinNum;
    private ImageView mIvBack, mIvQuestion;
    /**
     * Backing list for MyAdapter, written only inside UI-thread callbacks so binding never sees a
     * half-filled list.
     */
    private ArrayList<TLRPC.Task> tasks = new ArrayList<>();
    private TextView mTvGoldRecord;
    private TextView mTvEmpty;
    private int currentPage = 1;
    private RecyclerView mRecyclerView;
    private MyAdapter mMyAdapter;
    private SmartRefreshLayout refreshLayout;
    private TextView mTvTips;

    public EarnGoldActivity() {

    }

    /**
     * The built-in action bar is hidden because the inflated layout has its own back image
     * (iv_back) that finishes the fragment.
     */
    @Override
    public View createView(Context context) {

        actionBar.setVisibility(View.GONE);
        // The inflated layout is wrapped in a FrameLayout held as fragmentView, the root that
        // BaseFragment manages.
        fragmentView = new FrameLayout(context);
        View view = LayoutInflater.from(context).inflate(R.layout.activity_earn_gold, null);
        ((FrameLayout) fragmentView).addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    /**
     * Callbacks use mMyAdapter, refreshLayout and the text views, so all of them are assigned
     * before any request is sent.
     */
    private void initView(View view) {

        mIvBack = view.findViewById(R.id.iv_back);
        mTvGoldRecord = view.findViewById(R.id.tv_gold_record);
        mTvEmpty = view.findViewById(R.id.tv_empty);
        mIvQuestion = view.findViewById(R.id.iv_question);
        mTvCoinNum = view.findViewById(R.id.tv_coin_num);
        mTvTips = view.findViewById(R.id.tv_tips);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.refreshLayout);

        mIvBack.setOnClickListener(this);
        mTvGoldRecord.setOnClickListener(this);
        mIvQuestion.setOnClickListener(this);

        // The parent activity serves as the context for the layout manager and, below, for the
        // refresh header and footer.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getParentActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mMyAdapter = new MyAdapter();
        mRecyclerView.setAdapter(mMyAdapter);

        initRefreshLayout();

        // requestClockInInfo runs only here, so the sign-in tip is loaded once per view build and pull
        // gestures do not reload it.
        getData();
        requestGoldCoin();
        requestClockInInfo();
    }

    /**
     * Both gestures request the whole task list again. The spinner stops only in getData's
     * callback, not in the wallet reply.
     */
    private void initRefreshLayout() {

        refreshLayout.setRefreshHeader(new ClassicsHeader(getParentActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getParentActivity()));

        refreshLayout.setOnRefreshListener(refreshlayout -> {

            currentPage = 1;

            getData();

            requestGoldCoin();
        });

        refreshLayout.setOnLoadMoreListener(refreshlayout -> {

            currentPage++;

            getData();
            requestGoldCoin();
        });
    }

    /**
     * The network callback does not run on the UI thread, so it is posted there before touching
     * mTvCoinNum. Error code 900 gives a timeout toast and any other error a generic failure
     * toast. The balance text is left as it was on failure.
     */
    private void requestGoldCoin() {

        ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.GetUserWalletRequest(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                TLRPC.GetUserWalletResponse walletResponse = (TLRPC.GetUserWalletResponse) response;
                // %s prints whatever form virtual_coin takes, with no number formatting.
                mTvCoinNum.setText(String.format("%s", walletResponse.virtual_coin));

            } else if (error.code == 900) {

                ToastUtil.show(LocaleController.getString("GetCoinTimeOut", R.string.GetCoinTimeOut));

            } else {
                ToastUtil.show(LocaleController.getString("GetCoinError", R.string.GetCoinError));
            }
        }));
    }

    /**
     * Requests the first page of 12 records with tx_type_flag 1. Only sign_count and next_coin are
     * read from the reply.
     */
    private void requestClockInInfo() {

        TLRPC.TL_walletUserClockInInfoReq req = new TLRPC.TL_walletUserClockInInfoReq();
        req.tx_type_flag = 1;
        req.page_no = 1;
        req.page_size = 12;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                // On error nothing changes, so the tip keeps its layout text.
                TLRPC.TL_walletUserClockInInfoResp resp = (TLRPC.TL_walletUserClockInInfoResp) response;

                // For example, sign_count 3 and next_coin 5 give "连续签到3天 明天继续签到赚5金币". The text is
                // fixed and not taken from LocaleController.
                mTvTips.setText(String.format("连续签到%s天 明天继续签到赚%s金币", resp.sign_count, resp.next_coin));

            }
        }));

    }

    /**
     * Dispatches on the clicked view's id. Back closes this screen, while the record link and the
     * question icon each push a new fragment on top.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_back:

                finishFragment();

                break;

            case R.id.tv_gold_record:

                presentFragment(new GoldCoinCenterActivity());

                break;

            case R.id.iv_question:

                presentFragment(new GoldCoinRuleActivity());

                break;

        }

    }

    /**
     * If the request fails, the list is left unchanged, so the empty view reflects the previous
     * contents. Both finish calls are made because the callback cannot tell which gesture started
     * it, and the flag marks the gesture as failed when there was an error.
     */
    private void getData() {
        // The server lists all tasks at once; the answer replaces the list and ends the gesture.
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.TL_walletGetTaskListReq(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                tasks.clear();
                tasks.addAll(((TLRPC.TL_walletGetTaskListResp) response).tasks);
                mMyAdapter.notifyDataSetChanged();
            }
            mTvEmpty.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
            refreshLayout.finishRefresh(error == null);
            refreshLayout.finishLoadMore(error == null);
        }));
    }

    /**
     * An inner, non-static class, so it can read tasks and call presentFragment on the enclosing
     * fragment.
     */
    public class MyAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Inflating with the parent and false applies the parent's layout params without
            // attaching the row; RecyclerView attaches it itself.
            View view = LayoutInflater.from(getParentActivity()).inflate(R.layout.item_earn_gold, parent, false);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            MyViewHolder myViewHolder = (MyViewHolder) holder;

            TLRPC.Task task = tasks.get(position);

            myViewHolder.tvName.setText(task.title);
            // The raw start_time and end_time values are joined with a hyphen, with no date
            // formatting.
            myViewHolder.tvTime.setText("任务时间：" + task.start_time + "-" + task.end_time);
            myViewHolder.tvReward.setText("任务奖励：" + task.rewards + "金币");
            // Status 0 enables the button as "领取任务", 1 disables it as "已领取", and 2 disables it as
            // "已完成". Any other status leaves the button as a recycled holder last had it.
            switch (task.status) {

                case 0:

                    myViewHolder.tvBtn.setEnabled(true);
                    myViewHolder.tvBtn.setText("领取任务");

                    break;

                case 1:

                    myViewHolder.tvBtn.setEnabled(false);
                    myViewHolder.tvBtn.setText("已领取");

                    break;

                case 2:

                    myViewHolder.tvBtn.setEnabled(false);
                    myViewHolder.tvBtn.setText("已完成");

                    break;

            }

            // task is a final local, so each row's listener keeps the task it was bound to.
            // Tapping a row opens TaskDetailActivity with the id, picture and description in a
            // Bundle.
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("task_id", task.id);
                    bundle.putString("picture", task.picture);
                    bundle.putString("desc", task.desc);
                    presentFragment(new TaskDetailActivity(bundle));

                }
            });

            myViewHolder.tvBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        @Override
        public int getItemCount() {

            // tasks is set when the fragment is built and only ever cleared and refilled, so this
            // returns its size.
            return tasks != null ? tasks.size() : 0;
        }

        /**
         * Finds the row's child views once per inflated row, so rebinding only sets text and
         * state.
         */
        private class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView ivImg;
            private TextView tvName, tvReward, tvTime, tvBtn;

            public MyViewHolder(View itemView) {
                super(itemView);

                ivImg = itemView.findViewById(R.id.iv_img);
                tvName = itemView.findViewById(R.id.tv_name);
                tvReward = itemView.findViewById(R.id.tv_reward);
                tvTime = itemView.findViewById(R.id.tv_time);
                tvBtn = itemView.findViewById(R.id.tv_btn);
            }
        }
    }
}
