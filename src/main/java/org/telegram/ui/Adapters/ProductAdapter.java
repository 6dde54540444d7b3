/*
 * Binds a list of goods to item_product rows, showing the avatar and name from user_info, the
 * price from getMoney, the description and the first photo. Each holder registers itself as its
 * row's click listener and forwards the row's current adapter position to OnItemClickListener.
 */
package org.telegram.ui.Adapters;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.vellalix.hilamg.R;

import java.util.List;

import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.BackupImageView;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference: getItemCount and onBindViewHolder read it directly, so it must be
     * non-null.
     */
    private List<TLRPC.GoodsInfo> goodsInfos;
    private int type = -1;
    private OnItemClickListener onItemClickListener;

    public ProductAdapter(Context context, List<TLRPC.GoodsInfo> goodsInfos) {
        this.context = context;
        this.goodsInfos = goodsInfos;
        if (inflater == null && context != null) {
            inflater = LayoutInflater.from(context);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // With a null root, the layout's own layout_ attributes are not applied, and RecyclerView
        // gives the row default LayoutParams.
        View view = inflater.inflate(R.layout.item_product, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        TLRPC.GoodsInfo goodsInfo = goodsInfos.get(i);
        viewHolder.headImage.setImage(goodsInfo.user_info.user_photo.photo_small, "50_50", context.getResources().getDrawable(R.drawable.ic_head_default));
        viewHolder.name.setText(goodsInfo.user_info.user_name);
        // The value from getMoney is formatted as is, with no currency label.
        viewHolder.price.setText(String.format("%s", goodsInfo.getMoney()));
        viewHolder.title.setText(goodsInfo.desc);
        // Loading the placeholder shape when there are no photos replaces any image left from a
        // previous bind of a recycled row.
        if (goodsInfo.photos.size() > 0) {
            Glide.with(context).load(goodsInfo.photos.get(0)).apply(new RequestOptions().placeholder(R.drawable.shape_gray_d8d8d8_radius4)).into(viewHolder.photo);
        } else {
            Glide.with(context).load(R.drawable.shape_gray_d8d8d8_radius4).apply(new RequestOptions().placeholder(R.drawable.shape_gray_d8d8d8_radius4)).into(viewHolder.photo);
        }
    }

    @Override
    public int getItemCount() {
        return goodsInfos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView photo;
        public BackupImageView headImage;
        public TextView title;
        public TextView name;
        public TextView price;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Registered once per holder, so the position is read at tap time through
            // getAdapterPosition rather than fixed at bind time.
            itemView.setOnClickListener(this);
            photo = itemView.findViewById(R.id.photo);
            headImage = itemView.findViewById(R.id.head);
            title = itemView.findViewById(R.id.desc);
            name = itemView.findViewById(R.id.name);
            price = itemView.findViewById(R.id.price);
        }

        @Override
        public void onClick(View v) {
            // There is no null check here, so a listener must be set before rows are tapped.
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder has no
            // valid position, and that value is passed on unchanged.
            onItemClickListener.onClick(getAdapterPosition());
        }
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
