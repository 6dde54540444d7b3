/*
 * Shows a paged list of wallet bills with running income and expense totals, fetched from the
 * server twenty rows at a time. Pull-to-refresh and the type picker reset pageIndex to 0 and call
 * getBill, while load-more increments it first. getBill is the one path that sends the request
 * and, on the UI thread, replaces or appends to the shared bills list, updates the totals and
 * labels, and then refreshes the adapter. A positive tx_type in the arguments fixes the filter and
 * hides the picker.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.BillAdapter;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.dialog.BillTypeDialog;
import org.telegram.util.BigDecimalUtil;

public class BillActivity extends BaseFragment {

    private TextView inComing;
    private TextView expend;
    private RecyclerView bill;
    private BillAdapter adapter;
    private List<TLRPC.Bill> bills = new ArrayList<>();
    /**
     * Zero-based page; 0 means a fresh load that replaces the list, higher values append, and a
     * failed or empty load-more steps it back by one.
     */
    private int pageIndex = 0; //页码
    private RefreshLayout refreshLayout;
    private int total;
    private TextView nothing;
    /**
     * Totals are shown divided by 100, so 12345 is displayed as 123.45; page 0 overwrites them and
     * later pages add to them.
     */
    private long inCome = 0; //收入
    private long exp = 0; //支出
    private View type;
    private TextView text_type;
    private BillTypeDialog typeDialog;
    /**
     * Sent as tx_type with every request; set from the arguments or from the picker's chosen
     * index.
     */
    private int typeIndex = 0;
    /**
     * Set in saveSelfArgs so the next adapterBill builds and attaches a new adapter instead of
     * only notifying the old one.
     */
    private boolean isKilled = false;

    /**
     * Restarting at page 0 makes the reply replace the list instead of appending bills of the
     * newly chosen type after those of the old one.
     */
    private BillTypeDialog.onChooseTypeListener onChooseTypeListener = (index, name) -> {
        text_type.setText(name);
        pageIndex = 0;
        typeIndex = index;
        getBill();
    };

    public BillActivity(Bundle bundle) {
        super(bundle);
        if (bundle != null){
            // getInt gives 0 when the key is absent, which leaves the picker visible; a positive
            // value hides it in initView.
            typeIndex = bundle.getInt("tx_type");
        }
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("Bill",R.string.Bill));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        fragmentView = new FrameLayout(context);
        View view = LayoutInflater.from(context).inflate(R.layout.activity_wallet_bill, null);
        ((FrameLayout)fragmentView).addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    private void initView(View view) {
        bill = view.findViewById(R.id.bill);
        type = view.findViewById(R.id.bill_type);
        if (typeIndex > 0){
            type.setVisibility(View.GONE);
            view.findViewById(R.id.llBillDesc).setVisibility(View.GONE);
        }
        text_type = view.findViewById(R.id.text_type);
        nothing = view.findViewById(R.id.tip);
        inComing = view.findViewById(R.id.incoming);
        expend = view.findViewById(R.id.expend);
        // typeDialog is assigned below, but this click can only fire after initView has returned,
        // so the dialog exists by then.
        type.setOnClickListener(v -> typeDialog.show());
        refreshLayout = view.findViewById(R.id.refresh);
        typeDialog = new BillTypeDialog(getParentActivity());
        typeDialog.setOnChooseTypeListener(onChooseTypeListener);
        initRefresh();
        getBill();
    }

    private void initRefresh(){
        refreshLayout.setRefreshFooter(new ClassicsFooter(getParentActivity()));
        refreshLayout.setRefreshHeader(new ClassicsHeader(getParentActivity()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageIndex = 0;
                getBill();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Incremented before sending; the reply handler steps it back if the page fails or
                // comes back empty.
                pageIndex++;
                getBill();
            }
        });
    }

    private void adapterBill(){
        // The adapter was built with this same bills list, so after the list changes a notify is
        // enough; a new adapter is made on the first load or after saveSelfArgs.
        if ( (adapter != null) && (!isKilled) ){
            adapter.notifyDataSetChanged();
        } else {
            if (isKilled){
                isKilled = false;
            }
            adapter = new BillAdapter(getParentActivity(), bills);
            adapter.setUserId(currentAccount);
            bill.setLayoutManager(new LinearLayoutManager(getParentActivity()));
            bill.setItemAnimator(new DefaultItemAnimator());
            bill.setAdapter(adapter);
        }
    }

    private void getBill() {
        TLRPC.WalletGetBillsRequest req = new TLRPC.WalletGetBillsRequest();
        req.page_no = pageIndex;
        // Fixed page size of 20 rows per request.
        req.page_size = 20;
        req.tx_type = typeIndex;
        // The network callback is posted to the UI thread so bills, pageIndex and the views are
        // only touched there.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // A reply overtaken by a refresh or a type change only ends its load-more gesture.
            if (req.page_no != pageIndex || req.tx_type != typeIndex) {
                refreshLayout.finishLoadMore(false);
                return;
            }
            if (error == null) {
                TLRPC.WalletGetBillsResponse r = (TLRPC.WalletGetBillsResponse) response;
                // Page 0 replaces list and totals; e.g. page 0 income 500 then page 1 income 300
                // shows 800 / 100 = 8.00.
                if (pageIndex == 0){
                    bills.clear();
                    bills.addAll(r.bills);
                    refreshLayout.finishRefresh(true);
                    inCome = r.total_income;
                    exp = r.total_expend;
                } else {
                    inCome += r.total_income;
                    exp += r.total_expend;
                    bills.addAll(r.bills);
                    refreshLayout.finishLoadMore(true);
                    // An empty page steps back, e.g. page 3 empty returns pageIndex to 2, so the
                    // next load-more asks for page 3 again.
                    if (r.bills.size() == 0) {
                        pageIndex--;
                        ToastUtil.show(LocaleController.getString("NoMore", R.string.NoMore));
                    }
                }
                inComing.setText(LocaleController.getString("InCome", R.string.InCome) + " ￥" + BigDecimalUtil.div(inCome, 100d));
                expend.setText(LocaleController.getString("Expend", R.string.Expend) + " ￥" + BigDecimalUtil.div(exp, 100d));
                adapterBill();
                // The tip view and the list swap visibility depending on whether any bill is
                // loaded.
                nothing.setVisibility(bills.size() > 0 ? View.GONE : View.VISIBLE);
                bill.setVisibility(bills.size() > 0 ? View.VISIBLE : View.GONE);
            } else {
                // A failed page 0 only ends the refresh; a failed later page ends load-more and
                // undoes the increment so the same page is retried.
                if (pageIndex == 0){
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                    pageIndex--;
                }
                // With nothing loaded, the error text replaces the list in the tip view; otherwise
                // loaded rows stay and a toast reports it, with code 900 choosing the timeout
                // text.
                if (bills.size() == 0){
                    if (error.code == 900){
                        nothing.setText(LocaleController.getString("GetBillsTimeOut", R.string.GetBillsTimeOut));
                    } else {
                        nothing.setText(LocaleController.getString("GetBillsError", R.string.GetBillsError));
                    }
                    nothing.setVisibility(View.VISIBLE);
                    bill.setVisibility(View.GONE);
                } else {
                    if (error.code == 900){
                        ToastUtil.show(LocaleController.getString("GetBillsTimeOut", R.string.GetBillsTimeOut));
                    } else {
                        ToastUtil.show(LocaleController.getString("GetBillsError", R.string.GetBillsError));
                    }
                }
            }
        }));
    }

    @Override
    public void saveSelfArgs(Bundle args) {
        // Flags the adapter for rebuilding on the next successful load before the base class saves
        // the arguments.
        isKilled = true;
        super.saveSelfArgs(args);
    }
}
