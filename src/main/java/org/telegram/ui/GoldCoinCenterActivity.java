/*
 * Builds a scrolling column and, in the same createView call, requests up to 100 coin bills. The
 * answer is handled on the UI thread: one row is appended per bill after the hidden empty text,
 * and that text is shown only when no bill came back. An error shows a toast and leaves the column
 * unchanged. The request runs once per view creation.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Components.LayoutHelper;

/** The coin records (bills of type 30): what each was for and the coins it gave or took. */
public class GoldCoinCenterActivity extends BaseFragment {

    /**
     * Sent as tx_type to select the coin bills.
     */
    private static final int TX_COIN = 30;

    private LinearLayout list;
    private TextView tvEmpty;

    @Override
    public View createView(Context context) {
        createBackActionBar(LocaleController.getString("CoinRecord", R.string.CoinRecord));
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        tvEmpty = new TextView(context);
        tvEmpty.setPadding(0, AndroidUtilities.dp(48), 0, 0);
        tvEmpty.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
        tvEmpty.setText(LocaleController.getString("NoCoinRecords", R.string.NoCoinRecords));
        tvEmpty.setVisibility(View.GONE);
        list.addView(tvEmpty, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);
        fragmentView = scrollView;
        loadRecords();
        return fragmentView;
    }

    private void loadRecords() {
        TLRPC.WalletGetBillsRequest req = new TLRPC.WalletGetBillsRequest();
        req.tx_type = TX_COIN;
        // Only the first 100 bills are asked for; no further page is requested.
        req.page_size = 100;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null) {
                ToastUtil.show(LocaleController.getString("GetBillsError", R.string.GetBillsError));
                return;
            }
            TLRPC.WalletGetBillsResponse r = (TLRPC.WalletGetBillsResponse) response;
            for (int i = 0; i < r.bills.size(); i++) {
                TLRPC.Bill bill = r.bills.get(i);
                TextCell cell = new TextCell(list.getContext());
                // Positive amounts get a plus sign, negative ones keep their minus, and zero shows
                // as 0: 50 becomes +50 and -20 stays -20. The last argument is false only for the
                // final row.
                cell.setTextAndValue(bill.title, (bill.amount > 0 ? "+" : "") + bill.amount, i < r.bills.size() - 1);
                list.addView(cell);
            }
            // The empty text stays at the top of the column and is shown only when the bill list
            // is empty.
            tvEmpty.setVisibility(r.bills.isEmpty() ? View.VISIBLE : View.GONE);
        }));
    }
}
