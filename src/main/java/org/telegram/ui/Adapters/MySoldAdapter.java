/*
 * Shows a list of orders as rows of the item_my_sold layout, one per entry of the list given to
 * the constructor. For each row, onBindViewHolder reads the order's trade_state and state and
 * walks an ordered chain of checks in which the first match wins. The match sets a status label,
 * its colour and up to three action buttons, and each button tap goes to OnClickListener with the
 * row position. A tap elsewhere on the row goes to OnItemClickListener. When the buyer's user
 * record is not cached, getUser asks the server for it and stores the reply in MessagesController.
 */
package org.telegram.ui.Adapters;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.vellalix.hilamg.R;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.RoundImageView;

public class MySoldAdapter extends RecyclerView.Adapter<MySoldAdapter.ViewHolder> {
    /**
     * Used for resources, colours and Glide. The inflater also comes from it, so a null context
     * leaves inflater null and onCreateViewHolder cannot inflate.
     */
    private Context context;

    /**
     * Held by reference, not copied: getItemCount and onBindViewHolder read it directly, so a
     * caller that changes the list must notify the adapter itself.
     */
    private List<TLRPC.OrderInfo> orderInfos;
    private OnItemClickListener onItemClickListener = null;
    private LayoutInflater inflater;
    /**
     * The button handlers call this without a null check, so it must be set before any row's
     * buttons can be tapped.
     */
    private OnClickListener onClickListener;

    public MySoldAdapter(Context context, List<TLRPC.OrderInfo> orderInfos) {
        this.context = context;
        this.orderInfos = orderInfos;
        // Built once here and reused by every onCreateViewHolder call.
        if (inflater == null && context != null) {
            inflater = LayoutInflater.from(context);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null root, the layout's own layout_ attributes are not applied, and RecyclerView
        // gives the row its default LayoutParams.
        View v = inflater.inflate(R.layout.item_my_sold, null);
        return new ViewHolder(v);
    }


    /**
     * Requests one user by id, with access_hash 0, on the selected account. The callback may run
     * off the UI thread, so the result is posted back before putUser stores the first returned
     * user. Errors and empty replies are dropped, so a later bind of the row sends the request
     * again. Nothing here notifies the adapter when the user arrives.
     */
    private void getUser(int userId) {
        TLRPC.TL_users_getUsers reqUser = new TLRPC.TL_users_getUsers();
        TLRPC.InputUser inputUser = new TLRPC.TL_inputUser();
        inputUser.access_hash = 0;
        inputUser.user_id = userId;
        reqUser.id.add(inputUser);
        ConnectionsManager.getInstance(UserConfig.selectedAccount).sendRequest(reqUser, (response, error) -> {
            AndroidUtilities.runOnUIThread(() -> {
                if (error == null) {
                    TLRPC.Vector vector = (TLRPC.Vector) response;
                    if (vector.objects.size() > 0) {
                        MessagesController.getInstance(UserConfig.selectedAccount).putUser(((TLRPC.User) vector.objects.get(0)), false);
                    }
                }
            });
        });
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        TLRPC.OrderInfo orderInfo = orderInfos.get(position);
        // The result only decides whether the buyer must be fetched. Each bind with an uncached
        // buyer sends another request.
        TLRPC.User user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(orderInfo.buyer.user_id);
        if (user == null) {
            getUser(orderInfo.buyer.user_id);
        }

        holder.title.setText(orderInfo.item_info.desc);
        holder.name.setText(orderInfo.seller.user_name);
        // Prints the amount followed by the localized CNY label with no separator. For example, a
        // money value of 12.5 shows as "12.5" directly followed by the label.
        holder.price.setText(String.format("%s%s", orderInfo.money, LocaleController.getString("CNY", R.string.CNY)));
        // The checks below run in order and the first match wins, so overlapping states resolve by
        // position. trade_state 3 shows WaitPay whatever state is. trade_state 4 with state 13
        // skips ToBeDelivered and lands in Refunding. trade_state 1 with state 29 also shows
        // Refunding, because that check precedes the refund-success one.
        String state;
        // Every branch either shows each of the three buttons through initBtnBlue or initBtnGray,
        // which make it visible, or hides it. This way all three are reset for a recycled row.
        if (orderInfo.trade_state == 3) {
            holder.state.setTextColor(context.getResources().getColor(R.color.color_FF3A30));
            state = LocaleController.getString("WaitPay", R.string.WaitPay);

            initBtnBlue(LocaleController.getString("ContactBuyer", R.string.ContactBuyer), holder.btn_1);
            holder.btn_2.setVisibility(View.GONE);
            initBtnGray(LocaleController.getString("CancelOrder", R.string.CancelOrder), holder.btn_3);
            // The position captured at this bind is passed unchanged to the callback.
            holder.btn_1.setOnClickListener(v -> {
                onClickListener.onContact(position);
            });

            holder.btn_3.setOnClickListener(v -> {
                onClickListener.onCancel(position);
            });
        } else if (orderInfo.trade_state == 4 && orderInfo.state != 13) {
            state = LocaleController.getString("ToBeDelivered", R.string.ToBeDelivered);
            holder.state.setTextColor(context.getResources().getColor(R.color.color_FF3A30));

            initBtnBlue(LocaleController.getString("ContactBuyer", R.string.ContactBuyer), holder.btn_1);
            holder.btn_2.setVisibility(View.GONE);
            initBtnBlue(LocaleController.getString("ToDeliver", R.string.ToDeliver), holder.btn_3);

            holder.btn_1.setOnClickListener(v -> {
                onClickListener.onContact(position);
            });

            holder.btn_3.setOnClickListener(v -> {
                onClickListener.onToDeliver(position);
            });
        } else if (orderInfo.trade_state == 5 && ((orderInfo.state < 21 || orderInfo.state > 25) && (orderInfo.state != 29))) {
            holder.state.setTextColor(context.getResources().getColor(R.color.color_FF3A30));
            state = LocaleController.getString("WaitReceive", R.string.WaitReceive);

            initBtnBlue(LocaleController.getString("ContactBuyer", R.string.ContactBuyer), holder.btn_1);
            holder.btn_2.setVisibility(View.GONE);
            initBtnBlue(LocaleController.getString("ViewLogistics", R.string.ViewLogistics), holder.btn_3);

            holder.btn_1.setOnClickListener(v -> {
                onClickListener.onContact(position);
            });

            holder.btn_3.setOnClickListener(v -> {
                onClickListener.onViewLogistics(position);
            });
        } else if ((orderInfo.state >= 21 && orderInfo.state <= 25) || orderInfo.state == 13 || orderInfo.state == 29) {
            holder.state.setTextColor(context.getResources().getColor(R.color.color_FF3A30));
            state = LocaleController.getString("Refunding", R.string.Refunding);

            initBtnBlue(LocaleController.getString("ContactBuyer", R.string.ContactBuyer), holder.btn_1);
            holder.btn_2.setVisibility(View.GONE);
            initBtnBlue(LocaleController.getString("RefundDetails", R.string.RefundDetails), holder.btn_3);
            holder.btn_1.setOnClickListener(v -> {
                onClickListener.onContact(position);
            });

            holder.btn_3.setOnClickListener(v -> {
                onClickListener.onRefundDetail(position);
            });

        } else if ((orderInfo.trade_state == 1 && (orderInfo.state >= 26 && orderInfo.state <= 32)) || (orderInfo.state == 11 || orderInfo.state == 12 || orderInfo.state == 14 || orderInfo.state == 15)) {
            // trade_state 1 with state 26 to 32 lands here, except 29, which the Refunding check
            // already took. States 11, 12, 14 and 15 land here only when trade_state is not 3, 4
            // or 5. This outcome and SuccessfulTrade are the two that show all three buttons.
            state = LocaleController.getString("RefundSuccessfully", R.string.RefundSuccessfully);
            holder.state.setTextColor(context.getResources().getColor(R.color.color_B2B2B2));
            initBtnBlue(LocaleController.getString("ContactBuyer", R.string.ContactBuyer), holder.btn_1);
            initBtnGray(LocaleController.getString("DeleteOrder", R.string.DeleteOrder), holder.btn_2);
            initBtnBlue(LocaleController.getString("OrderDetails", R.string.OrderDetails), holder.btn_3);

            holder.btn_1.setOnClickListener(v -> {
                onClickListener.onContact(position);
            });

            holder.btn_2.setOnClickListener(v -> {
                onClickListener.onDelete(position);
            });

            holder.btn_3.setOnClickListener(v -> {
                onClickListener.onOrderDetail(position);
            });

        } else if (orderInfo.trade_state == 1) {
            // Catches every remaining trade_state 1 order. For example, state 40 with trade_state
            // 1 shows OrderClose, not SuccessfulTrade.
            holder.state.setTextColor(context.getResources().getColor(R.color.color_B2B2B2));
            state = LocaleController.getString("OrderClose", R.string.OrderClose);

            initBtnBlue(LocaleController.getString("ContactBuyer", R.string.ContactBuyer), holder.btn_1);
            holder.btn_2.setVisibility(View.GONE);
            initBtnGray(LocaleController.getString("DeleteOrder", R.string.DeleteOrder), holder.btn_3);

            holder.btn_1.setOnClickListener(v -> {
                onClickListener.onContact(position);
            });

            holder.btn_3.setOnClickListener(v -> {
                onClickListener.onDelete(position);
            });
        } else if ((orderInfo.state >= 40 && orderInfo.state <= 49)) {
            holder.state.setTextColor(context.getResources().getColor(R.color.color_B2B2B2));
            state = LocaleController.getString("SuccessfulTrade", R.string.SuccessfulTrade);
            initBtnBlue(LocaleController.getString("ContactBuyer", R.string.ContactBuyer), holder.btn_1);
            initBtnGray(LocaleController.getString("DeleteOrder", R.string.DeleteOrder), holder.btn_2);
            initBtnBlue(LocaleController.getString("OrderDetails", R.string.OrderDetails), holder.btn_3);

            holder.btn_1.setOnClickListener(v -> {
                onClickListener.onContact(position);
            });

            holder.btn_2.setOnClickListener(v -> {
                onClickListener.onDelete(position);
            });

            holder.btn_3.setOnClickListener(v -> {
                onClickListener.onOrderDetail(position);
            });
        } else {
            // No button fits an unknown state, so a recycled row hides those of its previous bind.
            state = "";
            holder.btn_1.setVisibility(View.GONE);
            holder.btn_2.setVisibility(View.GONE);
            holder.btn_3.setVisibility(View.GONE);
        }
        holder.state.setText(state);
        // The avatar uses the seller's small photo with the 50_50 filter, and the default head
        // drawable as its placeholder.
        holder.head.setImage(orderInfo.seller.user_photo.photo_small, "50_50", context.getResources().getDrawable(R.drawable.ic_head_default));
        // Loading the placeholder shape even when there are no photos replaces any image request
        // left over from the row's previous bind.
        if (orderInfo.item_info.photos.size() > 0) {
            Glide.with(context).load(orderInfo.item_info.photos.get(0)).apply(new RequestOptions().placeholder(R.drawable.shape_gray_d8d8d8_radius4)).into(holder.imageView);
        } else {
            Glide.with(context).load(R.drawable.shape_gray_d8d8d8_radius4).apply(new RequestOptions().placeholder(R.drawable.shape_gray_d8d8d8_radius4)).into(holder.imageView);
        }

        // Unlike the buttons, the row tap is null-checked, so OnItemClickListener is optional.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, position);
            }
        });
    }

    /**
     * Looks up the row's views once, when the holder is created, so each bind only sets their
     * content.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public RoundImageView imageView;
        public BackupImageView head;
        public TextView state;
        public TextView name;
        public TextView title;
        public TextView price;
        public TextView btn_1;
        public TextView btn_2;
        public TextView btn_3;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.img);
            this.head = itemView.findViewById(R.id.head);
            this.state = itemView.findViewById(R.id.state);
            this.name = itemView.findViewById(R.id.name);
            this.title = itemView.findViewById(R.id.title);
            this.price = itemView.findViewById(R.id.price);
            this.btn_1 = itemView.findViewById(R.id.btn_1);
            this.btn_2 = itemView.findViewById(R.id.btn_2);
            this.btn_3 = itemView.findViewById(R.id.btn_3);
        }


    }

    /**
     * Applies the blue outlined style and makes the button visible, which undoes a GONE left by an
     * earlier bind of a recycled row.
     */
    void initBtnBlue(String text, TextView btn) {
        btn.setText(text);
        btn.setBackground(context.getResources().getDrawable(R.drawable.shape_border_blue_radius17));
        btn.setTextColor(context.getResources().getColor(R.color.color_2e78f5));
        btn.setVisibility(View.VISIBLE);
    }

    /**
     * Gray outlined counterpart of initBtnBlue, used here for cancel and delete. It also makes the
     * button visible.
     */
    void initBtnGray(String text, TextView btn) {
        btn.setText(text);
        btn.setBackground(context.getResources().getDrawable(R.drawable.shape_border_radius17));
        btn.setTextColor(context.getResources().getColor(R.color.color_666666));
        btn.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor must be non-null.
        return orderInfos.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Each method receives the adapter position captured when the row was bound.
     */
    public interface OnClickListener {
        void onContact(int position);

        void onCancel(int position);

        void onToDeliver(int position);

        void onViewLogistics(int position);

        void onDelete(int position);

        void onRefundDetail(int position);

        void onOrderDetail(int position);
    }
}
