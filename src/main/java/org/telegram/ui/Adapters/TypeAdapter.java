/*
 * Lists goods categories as centred name chips and reports taps through one listener. setItemTypes
 * swaps in the caller's list and rebinds everything. The listener can be set or replaced at any
 * time, because each click reads the field when it happens.
 */
package org.telegram.ui.Adapters;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellalix.hilamg.R;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.TLRPC;

/** The goods categories as tappable names; a tap reports the category's position. */
public class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Empty rather than null, so the adapter can be attached before any data arrives.
     */
    private List<TLRPC.ItemType> itemTypes = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public void setItemTypes(List<TLRPC.ItemType> itemTypes) {
        this.itemTypes = itemTypes;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(0xff131313);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.shape_border_radius17);
        // Fixed 34dp height with 6dp margins on all sides; the width fills what the layout manager
        // gives each item.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(34));
        int margin = AndroidUtilities.dp(6);
        params.setMargins(margin, margin, margin, margin);
        textView.setLayoutParams(params);
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(itemTypes.get(position).type_name);
        // Each bind sets a new listener. It asks the holder for its adapter position at click
        // time, so a row that has moved since binding reports its new place. While that position
        // is unknown it is RecyclerView.NO_POSITION (-1), which is passed on as is.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(TextView itemView) {
            super(itemView);
        }
    }
}
