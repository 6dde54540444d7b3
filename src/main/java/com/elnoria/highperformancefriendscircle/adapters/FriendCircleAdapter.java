package com.elnoria.highperformancefriendscircle.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The moments list's adapter; a FriendCircleBean keeps the holder that shows it. The list itself
 * is not part of this program (the server gives no moments back), so only the holder is here.
 */
public abstract class FriendCircleAdapter extends RecyclerView.Adapter<FriendCircleAdapter.BaseFriendCircleViewHolder> {

    public static class BaseFriendCircleViewHolder extends RecyclerView.ViewHolder {

        public BaseFriendCircleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
