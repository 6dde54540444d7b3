/*
 * Shows one order's item summary and the tracking history of a shipment tied to it. The
 * constructor's flag picks the delivery id: out_deliver_id when true, rec_deliver_id when false.
 * initView fills the item header from orderInfo. When that id is blank it shows an empty notice;
 * otherwise it calls getLogistics, which asks the server for tracking data and passes the status
 * list to the inner adapter. The adapter draws a vertical timeline: the first row gets its own
 * marker and the last row has no divider below it.
 */
package org.telegram.ui;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.vellalix.hilamg.R;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.DividerView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RoundImageView;

public class LogisticsDetailsActivity extends BaseFragment {

    /**
     * initView dereferences item_info and its photos list, so both must be non-null.
     */
    private TLRPC.OrderInfo orderInfo;
    private RelativeLayout mRlGoodsDetail;
    private RoundImageView mIvGoodsPic;
    private TextView mTvGoodsDesc;
    private TextView mTvGoodsPrice;
    private TextView mTvLogisticsName;
    private TextView mTvLogisticsId;
    private RecyclerView mRecyclerView;
    private MyAdapter mMyAdapter;
    private TextView mTvEmpty;
    private TextView mTvTitle;
    //true:refund   false:receive
    private boolean isRefund;

    public LogisticsDetailsActivity(TLRPC.OrderInfo orderInfo, boolean isRefund) {
        this.orderInfo = orderInfo;
        this.isRefund = isRefund;
    }

    @Override
    public View createView(Context context) {
        // The action bar is hidden because the inflated layout has its own back icon and title.
        actionBar.setVisibility(View.GONE);
        fragmentView = new FrameLayout(context);
        View view = LayoutInflater.from(context).inflate(R.layout.activity_logistics_details, null);
        ((FrameLayout) fragmentView).addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    private void initView(View view) {
        ImageView ivBack = view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(v -> finishFragment());
        mTvTitle = view.findViewById(R.id.tv_title);
        mRlGoodsDetail = view.findViewById(R.id.rl_goods_detail);
        mIvGoodsPic = view.findViewById(R.id.iv_goods_pic);
        mTvGoodsDesc = view.findViewById(R.id.tv_goods_desc);
        mTvGoodsPrice = view.findViewById(R.id.tv_goods_price);
        mTvLogisticsName = view.findViewById(R.id.tv_logistics_name);
        mTvLogisticsId = view.findViewById(R.id.tv_logistics_id);
        mTvEmpty = view.findViewById(R.id.tv_empty);
        mRecyclerView = view.findViewById(R.id.recyclerView);

        mMyAdapter = new MyAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getParentActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mMyAdapter);

        // Only the first photo is shown. With no photos, the gray placeholder drawable itself is
        // loaded so the image slot is not left empty.
        if (orderInfo.item_info.photos.size() != 0) {
            Glide.with(getParentActivity()).load(orderInfo.item_info.photos.get(0)).apply(new RequestOptions().placeholder(R.drawable.shape_gray_d8d8d8_radius4)).into(mIvGoodsPic);
        } else {
            Glide.with(getParentActivity()).load(R.drawable.shape_gray_d8d8d8_radius4).apply(new RequestOptions().placeholder(R.drawable.shape_gray_d8d8d8_radius4)).into(mIvGoodsPic);
        }
        mTvGoodsDesc.setText(orderInfo.item_info.desc);
        // The price text is getMoney() followed by the localized currency suffix.
        mTvGoodsPrice.setText(orderInfo.item_info.getMoney() + LocaleController.getString("CNY", R.string.CNY));
        if (isRefund) {
            // A blank id means there is nothing to track. The list and courier fields are hidden
            // and the empty notice is shown, with no request sent.
            if (TextUtils.isEmpty(orderInfo.out_deliver_id)) {
                mRecyclerView.setVisibility(View.GONE);
                mTvLogisticsName.setVisibility(View.GONE);
                mTvLogisticsId.setVisibility(View.GONE);
                mTvEmpty.setVisibility(View.VISIBLE);
            } else {
                getLogistics();
            }
        } else {
            if (TextUtils.isEmpty(orderInfo.rec_deliver_id)) {
                mRecyclerView.setVisibility(View.GONE);
                mTvLogisticsName.setVisibility(View.GONE);
                mTvLogisticsId.setVisibility(View.GONE);
                mTvEmpty.setVisibility(View.VISIBLE);
            } else {
                getLogistics();
            }
        }
    }

    public void getLogistics() {
        TLRPC.GetLogisticsReq req = new TLRPC.GetLogisticsReq();
        if (isRefund) {
            req.delivery_id = orderInfo.out_deliver_id;
        } else {
            req.delivery_id = orderInfo.rec_deliver_id;
        }
        // The callback may arrive off the main thread, so view updates are posted to the UI
        // thread. On error nothing changes and the views stay as inflated.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                TLRPC.GetLogisticsRsp getLogisticsRsp = (TLRPC.GetLogisticsRsp) response;
                // Shows the id that was sent in the request, not one read from the response.
                mTvLogisticsId.setText(req.delivery_id);
                mTvLogisticsName.setText(getLogisticsRsp.logistics_name);
                // A null or empty list hides only the recycler; the courier name and id stay
                // visible.
                if (getLogisticsRsp.logistics_list == null || getLogisticsRsp.logistics_list.size() == 0) {
                    mRecyclerView.setVisibility(View.GONE);
                } else {
                    mMyAdapter.setData(getLogisticsRsp.logistics_list);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        }));
    }

    public class MyAdapter extends RecyclerView.Adapter {

        /**
         * Starts empty, so getItemCount returns 0 until data arrives.
         */
        private ArrayList<TLRPC.LogisticsStatus> logistics_list = new ArrayList<>();

        public void setData(ArrayList<TLRPC.LogisticsStatus> logistics_list) {
            // Keeps the given list itself, not a copy, and redraws every row.
            this.logistics_list = logistics_list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getParentActivity()).inflate(R.layout.item_logistics_details, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            // Both branches set visibility because holders are reused. With three entries, row 0
            // shows the first marker with a divider, row 1 the normal icon with a divider, and row
            // 2 the normal icon without one. A single entry gets the first marker and no divider.
            if (position == 0) {
                myViewHolder.ivFirst.setVisibility(View.VISIBLE);
                myViewHolder.ivNormal.setVisibility(View.GONE);
            } else {
                myViewHolder.ivFirst.setVisibility(View.GONE);
                myViewHolder.ivNormal.setVisibility(View.VISIBLE);
            }
            if (position == logistics_list.size() - 1) {
                // INVISIBLE hides the divider but keeps its space, so the last row's height
                // matches the others.
                myViewHolder.bottomDivider.setVisibility(View.INVISIBLE);
            } else {
                myViewHolder.bottomDivider.setVisibility(View.VISIBLE);
            }
            myViewHolder.tvState.setText(logistics_list.get(position).exp_status);
            myViewHolder.tvTime.setText(logistics_list.get(position).exp_time);
        }

        @Override
        public int getItemCount() {
            // Guards against a null list passed to setData.
            if (logistics_list != null) {
                return logistics_list.size();
            } else {
                return 0;
            }
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView ivFirst;
            private ImageView ivNormal;
            private TextView tvState;
            private TextView tvTime;
            private DividerView bottomDivider;

            /**
             * Looks up the child views once per holder so binding does not search the layout
             * again.
             */
            public MyViewHolder(View itemView) {
                super(itemView);
                ivFirst = itemView.findViewById(R.id.iv_first);
                ivNormal = itemView.findViewById(R.id.iv_normal);
                tvState = itemView.findViewById(R.id.tv_state);
                tvTime = itemView.findViewById(R.id.tv_time);
                bottomDivider = itemView.findViewById(R.id.bottom_divider);
            }
        }
    }
}
