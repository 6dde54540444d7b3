/*
 * Creates each row's holder by reflection from a holder class and hands every item to that
 * holder's bind. Creation looks up the public (ViewGroup, View.OnClickListener) constructor and
 * passes it the parent and the adapter's one listener, so all rows share that listener.
 */
package org.telegram.ui.Adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list adapter whose rows are made by a holder class: the holder has a constructor
 * (ViewGroup parent, View.OnClickListener listener), builds its own row and binds one item.
 */
public class CommonAdapter<VH extends CommonAdapter.CommonHolder> extends RecyclerView.Adapter<VH> {

    private final List<?> data;
    private final Class<? extends VH> holderClass;
    private final View.OnClickListener listener;

    public CommonAdapter(List<?> data, Class<? extends VH> holderClass, View.OnClickListener listener) {
        this.data = data;
        this.holderClass = holderClass;
        this.listener = listener;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            // getConstructor finds only a public constructor with exactly these parameter types. A
            // missing one, or one that throws, surfaces as an IllegalStateException wrapping the
            // cause when the first row is created.
            return holderClass.getConstructor(ViewGroup.class, View.OnClickListener.class).newInstance(parent, listener);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // The list is untyped, so the item goes in unchecked; an item of the wrong type fails with
        // ClassCastException when the holder's bind receives it.
        holder.bind(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public abstract static class CommonHolder<T> extends RecyclerView.ViewHolder {

        public CommonHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(T item);
    }
}
