/*
 * Shows one checkbox row per tag and keeps the checked tags in selectDatas, matched by tag_id
 * rather than by object identity. setDatas swaps in the caller's list. setSelectDatas filters
 * against the current list, so it should follow setDatas, and it stores the list's own tag
 * objects. Toggling a row edits selectDatas directly, and getSelectDatas hands out a copy, so
 * changes to that copy leave the selection untouched.
 */
package org.telegram.ui.Adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

/** The user's tags, one checkable row each; the checked ones (by tag id) are the selection. */
public class MoveToGroupingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Starts empty so getItemCount works before setDatas. setDatas then stores the caller's list
     * itself.
     */
    private ArrayList<TLRPC.UserTag> datas = new ArrayList<>();
    private final ArrayList<TLRPC.UserTag> selectDatas = new ArrayList<>();

    public MoveToGroupingAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(ArrayList<TLRPC.UserTag> tags) {
        datas = tags;
        notifyDataSetChanged();
    }

    /** Checks the rows of these tags. */
    public void setSelectDatas(ArrayList<TLRPC.UserTag> tags) {
        selectDatas.clear();
        for (TLRPC.UserTag tag : datas) {
            // Example: datas holds ids 1, 2 and 3, and tags holds 2 and 9. Only tag 2 is selected,
            // because 9 is not in datas.
            if (indexOf(tags, tag.tag_id) >= 0) {
                selectDatas.add(tag);
            }
        }
        notifyDataSetChanged();
    }

    public ArrayList<TLRPC.UserTag> getSelectDatas() {
        return new ArrayList<>(selectDatas);
    }

    /**
     * Linear search by tag_id; returns the index of the first match, or -1 when none matches.
     */
    private static int indexOf(ArrayList<TLRPC.UserTag> tags, long tagId) {
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i).tag_id == tagId) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CheckBox row = new CheckBox(context);
        row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        row.setTextColor(0xff131313);
        row.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(14), AndroidUtilities.dp(16), AndroidUtilities.dp(14));
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract. The CheckBox
        // is the whole row.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CheckBox row = (CheckBox) holder.itemView;
        TLRPC.UserTag tag = datas.get(position);
        // Rows are recycled, so the old listener is removed first. Otherwise setChecked below
        // would fire the previous row's listener and add or remove that row's tag.
        row.setOnCheckedChangeListener(null);
        row.setText(tag.tag_name);
        row.setChecked(indexOf(selectDatas, tag.tag_id) >= 0);
        // The index checks keep selectDatas free of duplicates. A state reported twice does
        // nothing the second time.
        row.setOnCheckedChangeListener((button, checked) -> {
            int index = indexOf(selectDatas, tag.tag_id);
            if (checked && index < 0) {
                selectDatas.add(tag);
            } else if (!checked && index >= 0) {
                selectDatas.remove(index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
