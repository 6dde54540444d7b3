/*
 * A full-screen popup lists strings in one column. Tapping a row reports its position to an
 * AdapterView.OnItemClickListener and closes the popup, while cancel closes it without reporting.
 * Each show replaces the strings and refreshes the adapter before displaying.
 */
package org.telegram.ui.Components.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import java.util.ArrayList;
import java.util.List;

public class ListSelectionDialog extends PopupWindow {
    private List<String> mData = new ArrayList<>();
    private AdapterView.OnItemClickListener mListener;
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
            holder.tvSelection.setText(mData.get(position));
            holder.tvSelection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The listener gets null for the AdapterView and 0 for the id, so only the
                        // view and the layout position carry meaning. The position is read at
                        // click time.
                        mListener.onItemClick(null, v, holder.getLayoutPosition(), 0);
                    }
                    // The popup closes on a row tap even when no listener is set.
                    dismiss();
                }
            });
            // The divider shows under every row but the last. With 3 items, rows 0 and 1 show it
            // and row 2 gets INVISIBLE, which still keeps the divider's space.
            holder.vwDivider.setVisibility(position < mData.size() - 1 ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    };

    public ListSelectionDialog(Context context) {
        super(context);

        mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_list_selection, null);
        rvSelection = mRootView.findViewById(R.id.rvSelection);
        rvSelection.setLayoutManager(new LinearLayoutManager(context));
        rvSelection.setAdapter(mAdapter);

        // The popup fills the screen, and this half-transparent black background dims everything
        // behind the list.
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
    }

    /**
     * dataList must not be null. notifyDataSetChanged runs before showing so the rows reflect the
     * new strings, and a null listener is allowed.
     */
    public void show(List<String> dataList, View anchor, AdapterView.OnItemClickListener listener) {
        mData.clear();
        mData.addAll(dataList);
        mAdapter.notifyDataSetChanged();
        mListener = listener;
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void setListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    static class SelectionHolder extends RecyclerView.ViewHolder {
        private TextView tvSelection;
        private View vwDivider;

        public SelectionHolder(View itemView) {
            super(itemView);
            tvSelection = itemView.findViewById(R.id.tvSelection);
            vwDivider = itemView.findViewById(R.id.vwDivider);
        }
    }
}
