/*
 * A full-screen popup shows objects in a three-column grid and lets the user toggle any number of
 * them on and off. On confirm, it hands the chosen list to a listener. show copies the given data
 * and preselected objects into the popup's own lists, and toggling edits only those lists. Items
 * are matched by their toString text, not by identity, both when marking preselected cells and
 * when removing an unselected one. Cancel dismisses without notifying, while confirm notifies and
 * then dismisses.
 */
package org.telegram.ui.Components.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;

public class GridListSelectionDialog extends PopupWindow {
    private List<Object> mDataList = new ArrayList<>();
    /**
     * The confirm listener receives this same list object, not a copy, and the next show clears
     * and refills it.
     */
    private List<Object> mSelectedList = new ArrayList<>();
    private OnItemSelectListener mListener;
    private View mRootView;
    private RecyclerView rvSelection;
    private RecyclerView.Adapter mAdapter = new RecyclerView.Adapter<SelectionHolder>() {
        @Override
        public SelectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_selection, parent, false);
            return new SelectionHolder(view);
        }

        @Override
        public void onBindViewHolder(final SelectionHolder holder, int position) {
            // Selection is recomputed from mSelectedList on every bind because a recycled holder
            // still carries the previous item's selected flag. For example, if the data holds "A"
            // and "B" and the preselected list holds a different object whose text is "B", the "B"
            // cell binds selected and bold.
            Object item = mDataList.get(position);
            holder.tvSelection.setText(item.toString());
            boolean isSelected = false;
            for (Object selected : mSelectedList) {
                if (selected.toString().equals(item.toString())) {
                    isSelected = true;
                    break;
                }
            }
            holder.tvSelection.setSelected(isSelected);
            holder.tvSelection.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            holder.tvSelection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view's selected flag is flipped first and then read back as the new
                    // state. The data position is looked up at click time because the holder may
                    // have been rebound since this listener was set.
                    holder.tvSelection.setSelected(!holder.tvSelection.isSelected());
                    Object clicked = mDataList.get(holder.getLayoutPosition());
                    if (!holder.tvSelection.isSelected()) {
                        // Only the first entry with matching text is removed. Removing through the
                        // list while iterating does not fail here because the loop breaks right
                        // after the remove, before the iterator is used again.
                        Iterator<Object> it = mSelectedList.iterator();
                        while (it.hasNext()) {
                            Object selected = it.next();
                            if (selected.toString().equals(clicked.toString())) {
                                mSelectedList.remove(selected);
                                break;
                            }
                        }
                        holder.tvSelection.setTypeface(Typeface.DEFAULT);
                    } else {
                        // The clicked data object itself is stored, not any preselected object
                        // that shares its text.
                        mSelectedList.add(clicked);
                        holder.tvSelection.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }
    };

    public GridListSelectionDialog(Context context) {
        super(context);
        mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_grid_list_selection, null);
        rvSelection = mRootView.findViewById(R.id.rvSelection);
        rvSelection.setLayoutManager(new GridLayoutManager(context, 3));
        rvSelection.setAdapter(mAdapter);

        // Width and height match the parent, so this half-transparent black background covers the
        // whole screen behind the content.
        setBackgroundDrawable(new ColorDrawable(Color.argb(127, 0, 0, 0)));
        setOutsideTouchable(true);
        setFocusable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(mRootView);

        mRootView.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mRootView.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The listener gets the grid view and the live selection list.
                    mListener.onItemSelect(rvSelection, mSelectedList);
                }
                dismiss();
            }
        });
    }

    /**
     * dataList must not be null because addAll needs it, but selectedList may be null or empty.
     * Setting the adapter again makes every cell rebind against the new lists. The anchor only
     * supplies the window, and the popup is placed at the bottom with no offset.
     */
    public void show(List<Object> dataList, List<Object> selectedList, View anchor, OnItemSelectListener listener) {
        mDataList.clear();
        mDataList.addAll(dataList);
        mSelectedList.clear();
        if (selectedList != null && !selectedList.isEmpty()) {
            mSelectedList.addAll(selectedList);
        }
        mListener = listener;
        rvSelection.setAdapter(mAdapter);
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * show also overwrites this listener, so a value set here lasts only until the next show.
     */
    public void setListener(OnItemSelectListener listener) {
        mListener = listener;
    }

    static class SelectionHolder extends RecyclerView.ViewHolder {
        private TextView tvSelection;
        private View vwDivider;

        @SuppressLint("ResourceType")
        public SelectionHolder(View itemView) {
            super(itemView);
            tvSelection = itemView.findViewById(R.id.tvSelection);
            // The cast requires tvSelection to sit inside a FrameLayout in the item layout,
            // otherwise it throws ClassCastException. The divider is hidden because grid cells do
            // not use it.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tvSelection.getLayoutParams();
            lp.height = AndroidUtilities.dp2(36);
            int margin = AndroidUtilities.dp2(4);
            lp.setMargins(margin, margin, margin, margin);
            tvSelection.setLayoutParams(lp);
            tvSelection.setTextColor(tvSelection.getResources().getColorStateList(R.drawable.selector_white_gray_color));
            tvSelection.setBackgroundResource(R.drawable.selector_blue_gray_corner);
            tvSelection.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            vwDivider = itemView.findViewById(R.id.vwDivider);
            vwDivider.setVisibility(View.GONE);
        }
    }

    public interface OnItemSelectListener {
        void onItemSelect(View view, List<Object> selectedList);
    }
}
