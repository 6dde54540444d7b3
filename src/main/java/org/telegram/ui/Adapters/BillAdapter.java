/*
 * Binds a list of bill records to RecyclerView rows. Each holder builds its row in code: a
 * title-and-time column that takes the spare width, and the amount at the right edge. Binding
 * turns the Unix-second timestamp into local date and time, and turns the integer amount, counted
 * in hundredths, into a signed figure through BigDecimalUtil.div. The constructor keeps the
 * caller's list itself, so the rows show whatever that list holds when they are bound.
 */
package org.telegram.ui.Adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.util.BigDecimalUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** One row a bill: its title and time, and its amount in yuan, "+" for income and "-" for expense. */
public class BillAdapter extends RecyclerView.Adapter<BillAdapter.BillHolder> {

    private final Context context;
    private final List<TLRPC.Bill> bills;
    private int userId;

    public BillAdapter(Context context, List<TLRPC.Bill> bills) {
        this.context = context;
        this.bills = bills;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public BillHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BillHolder(context);
    }

    @Override
    public void onBindViewHolder(BillHolder holder, int position) {
        TLRPC.Bill bill = bills.get(position);
        holder.title.setText(bill.title);
        // bill.date is in seconds; 1000L makes the product a long, so the millisecond value Date
        // expects cannot overflow an int. A new formatter is built on every bind and uses the
        // device's default time zone.
        holder.date.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(bill.date * 1000L)));
        // Sign and size are formatted apart: amount -1250 gives "-" followed by div(1250, 100),
        // the value 12.5. Zero is not above zero, so it takes the "-" branch.
        holder.amount.setText((bill.amount > 0 ? "+" : "-") + BigDecimalUtil.div(Math.abs(bill.amount), 100d));
        // Positive amounts are blue; zero and negative amounts share the title's dark colour.
        holder.amount.setTextColor(bill.amount > 0 ? 0xff1da2f1 : 0xff131313);
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    /**
     * The holder builds its whole row itself, which is why onCreateViewHolder ignores parent and
     * viewType.
     */
    static class BillHolder extends RecyclerView.ViewHolder {

        final TextView title;
        final TextView date;
        final TextView amount;

        BillHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            // The row is not inflated against a parent, so RecyclerView layout params are set
            // here: full width, height of the content.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = AndroidUtilities.dp(16);
            row.setPadding(pad, AndroidUtilities.dp(10), pad, AndroidUtilities.dp(10));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            title = new TextView(context);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            title.setTextColor(0xff131313);
            texts.addView(title);
            date = new TextView(context);
            date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            date.setTextColor(0xff999999);
            texts.addView(date);
            // Width 0 with weight 1 gives the text column all the width the amount leaves, which
            // pushes the amount to the right edge.
            row.addView(texts, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f));
            amount = new TextView(context);
            amount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            row.addView(amount, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        }
    }
}
