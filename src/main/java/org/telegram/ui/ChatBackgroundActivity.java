/*
 * Lets the user pick the chat background from a fixed palette shown as a three-column grid of
 * swatches. A tap stores the colour at that position under "chat_background_color" in the global
 * main settings. The grid then rebinds, so the check mark moves to the swatch that matches the
 * stored value. The static getBackgroundColor reads the stored value, or the first palette colour
 * if none is stored, and ChatActivity uses it for its background.
 */
package org.telegram.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.ui.ActionBar.BaseFragment;

/** Picks a plain colour for the background of the chats; the chosen one shows a check mark. */
public class ChatBackgroundActivity extends BaseFragment {

    /**
     * The grid's taps go through this interface, giving the adapter position that selects the
     * colour.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The array order is the grid order; position n in the grid is COLORS[n].
     */
    public static final int[] COLORS = {0xffeef1f5, 0xffffffff, 0xffdcedc8, 0xfffff3c4, 0xffffd6dc, 0xffcfe3ff};

    /** The colour of the chat background. */
    public static int getBackgroundColor() {
        // The check mark compares against this value, so a stored colour that is not in COLORS
        // leaves every swatch unchecked.
        return MessagesController.getGlobalMainSettings().getInt("chat_background_color", COLORS[0]);
    }

    @Override
    public View createView(Context context) {
        actionBar.setAllowOverlayTitle(true);
        createBackActionBar(LocaleController.getString("ChatBackground", R.string.ChatBackground));
        RecyclerView listView = new RecyclerView(context);
        listView.setBackgroundColor(0xffd0d4d9);
        listView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
        listView.setLayoutManager(new GridLayoutManager(context, 3));
        OnItemClickListener listener = (view, position) -> {
            MessagesController.getGlobalMainSettings().edit().putInt("chat_background_color", COLORS[position]).commit();
            // Rebinding every swatch makes each one compare itself again with the value just
            // stored, which moves the check mark.
            listView.getAdapter().notifyDataSetChanged();
        };
        listView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView swatch = new TextView(context);
                swatch.setGravity(Gravity.CENTER);
                swatch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                swatch.setTextColor(0xff2a70e5);
                // Each swatch is 100dp tall and fills its column, with 4dp margins on every side.
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(100));
                params.setMargins(AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4));
                swatch.setLayoutParams(params);
                return new RecyclerView.ViewHolder(swatch) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                TextView swatch = (TextView) holder.itemView;
                swatch.setBackgroundColor(COLORS[position]);
                swatch.setText(COLORS[position] == getBackgroundColor() ? "\u2713" : "");
                // The listener is set again on every bind with the current position, because
                // holders are reused for other positions.
                swatch.setOnClickListener(v -> listener.onItemClick(v, position));
            }

            @Override
            public int getItemCount() {
                return COLORS.length;
            }
        });
        // The list itself is the whole screen, with no wrapper layout.
        fragmentView = listView;
        return fragmentView;
    }
}
