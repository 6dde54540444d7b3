/*
 * Searches one dialog's messages as the user types. Each edit of the field sends
 * TL_messages_search for the trimmed text. The reply, handled on the UI thread, replaces the
 * results and shows the no-result label when nothing matched. Tapping a row posts
 * SearchHistoryMove with the dialog id and the message id, then closes the screen.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Components.LayoutHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Searches the messages of the dialog "dialog_id" for the typed text, newest first. Choosing one
 * posts SearchHistoryMove (dialog id, message id) and goes back.
 */
public class SearchHistoryActivity extends BaseFragment {

    /**
     * Rows in the order the server returned them; replaced whole on each accepted reply.
     */
    private final ArrayList<TLRPC.Message> results = new ArrayList<>();
    /**
     * Locale.US keeps the digits Western whatever the device language; the device time zone still
     * applies.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    /**
     * Read from the arguments; 0 means missing.
     */
    private long dialog_id;
    /**
     * The latest typed text, compared against the text each reply was sent for.
     */
    private String query = "";
    private RecyclerView listView;
    private TextView emptyView;

    public SearchHistoryActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        dialog_id = arguments.getLong("dialog_id", 0);
        // A missing or zero dialog id makes creation fail.
        return dialog_id != 0 && super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        actionBar.setAllowOverlayTitle(true);
        createBackActionBar(LocaleController.getString("SearchHistory", R.string.SearchHistory));
        LinearLayout layout = createVerticalLayout(context);
        layout.setBackgroundColor(0xffffffff);

        EditText searchField = new EditText(context);
        searchField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        searchField.setSingleLine(true);
        searchField.setHint(LocaleController.getString("Search", R.string.Search));
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes "abc " and "abc" the same query, but every edit still sends a
                // request.
                search(s.toString().trim());
            }
        });
        layout.addView(searchField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 12, 8, 12, 0));

        emptyView = new TextView(context);
        emptyView.setText(LocaleController.getString("NoResult", R.string.NoResult));
        emptyView.setTextColor(0xff999999);
        // Hidden until a non-empty search comes back with no messages.
        emptyView.setVisibility(View.GONE);
        layout.addView(emptyView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16, 16, 16, 0));

        listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // ViewHolder is abstract, hence the empty anonymous subclass around a plain
                // TextCell.
                return new RecyclerView.ViewHolder(new TextCell(context)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                TLRPC.Message message = results.get(position);
                ((TextCell) holder.itemView).setTextAndValue(message.message, dateFormat.format(new Date(message.date * 1000L)), true);
                holder.itemView.setOnClickListener(v -> {
                    // The listener is bound per row, so it always carries this row's message id.
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.SearchHistoryMove, dialog_id, message.id);
                    finishFragment();
                });
            }

            @Override
            public int getItemCount() {
                return results.size();
            }
        });
        // Zero height with weight 1 makes the list fill the space below the field and label.
        layout.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1f));
        return fragmentView;
    }

    /** An answer counts only while its text is still the one typed. */
    private void search(String text) {
        query = text;
        // Empty text clears the list without a request; query is already set, so any reply still
        // pending is dropped.
        if (text.isEmpty()) {
            results.clear();
            listView.getAdapter().notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            return;
        }
        TLRPC.TL_messages_search req = new TLRPC.TL_messages_search();
        // getInputPeer takes an int, so dialog_id is narrowed here.
        req.peer = MessagesController.getInstance(currentAccount).getInputPeer((int) dialog_id);
        req.q = text;
        // The empty filter lets every message type match.
        req.filter = new TLRPC.TL_inputMessagesFilterEmpty();
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // Typing "ab" then "abc" sends two requests; if the "ab" reply arrives last, query is
            // "abc" and it is ignored. Errors also stop here, leaving the previous results.
            if (!text.equals(query) || !(response instanceof TLRPC.TL_messages_messages)) {
                return;
            }
            results.clear();
            results.addAll(((TLRPC.TL_messages_messages) response).messages);
            listView.getAdapter().notifyDataSetChanged();
            // The label shows only after an answered search, never for empty text.
            emptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
        }));
    }
}
