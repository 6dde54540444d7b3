/*
 * Shows a dialog's photo messages in a three-column grid. createView builds the grid and a hidden
 * empty-state text, then loadPhotos sends a message search filtered to photos. The reply is
 * handled on the UI thread: the list is refilled from messages that carry a photo with at least
 * one size, the grid redraws, and the empty text shows when nothing was found. Each cell shows its
 * photo's first size, and a tap opens the photo's last size in PhotoViewer.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

import java.util.ArrayList;

/** The photos shared in the dialog "dialog_id", newest first, three a row; a tap shows one full screen. */
public class MediaActivity extends BaseFragment {

    /**
     * Read by the adapter and written only in the search reply on the UI thread; until that reply
     * it is empty, so the grid starts blank with the empty text still hidden.
     */
    private final ArrayList<TLRPC.Photo> photos = new ArrayList<>();
    private RecyclerView listView;
    private TextView emptyView;

    public MediaActivity(Bundle args, int[] media) {
        super(args);
    }

    @Override
    public View createView(Context context) {
        actionBar.setAllowOverlayTitle(true);
        createBackActionBar(LocaleController.getString("SharedMedia", R.string.SharedMedia));
        FrameLayout frameLayout = new FrameLayout(context);
        fragmentView = frameLayout;
        listView = new RecyclerView(context);
        listView.setLayoutManager(new GridLayoutManager(context, 3));
        listView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                BackupImageView imageView = new BackupImageView(context);
                // Each cell is as tall as a third of the grid's width, so cells are square; for
                // example, a 1080 px wide grid gives 360 px rows.
                imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getWidth() / 3));
                imageView.setPadding(1, 1, 1, 1);
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                TLRPC.Photo photo = photos.get(position);
                BackupImageView imageView = (BackupImageView) holder.itemView;
                // Size 0 is the thumbnail and the last size the full-screen image; loadPhotos
                // keeps only photos with at least one size, so both indices exist.
                imageView.setImage(photo.sizes.get(0).location, "100_100", context.getResources().getDrawable(R.drawable.shape_gray_d8d8d8_radius4));
                imageView.setOnClickListener(v -> {
                    // PhotoViewer is a single shared instance, so its parent activity is set again
                    // on each tap before opening.
                    PhotoViewer.getInstance().setParentActivity(getParentActivity());
                    PhotoViewer.getInstance().openPhoto(photo.sizes.get(photo.sizes.size() - 1).location, null);
                });
            }

            @Override
            public int getItemCount() {
                return photos.size();
            }
        });
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setText(LocaleController.getString("NoSharedMedia", R.string.NoSharedMedia));
        emptyView.setTextColor(0xff999999);
        emptyView.setVisibility(View.GONE);
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        loadPhotos();
        return fragmentView;
    }

    private void loadPhotos() {
        TLRPC.TL_messages_search req = new TLRPC.TL_messages_search();
        req.peer = MessagesController.getInstance(currentAccount).getInputPeer((int) arguments.getLong("dialog_id", 0));
        // An empty query with the photos filter matches every photo message in the peer.
        req.q = "";
        req.filter = new TLRPC.TL_inputMessagesFilterPhotos();
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // The list is cleared before refilling, and only a reply of exactly this type is read,
            // so an error or any other reply leaves the list empty and shows the empty text.
            photos.clear();
            if (response instanceof TLRPC.TL_messages_messages) {
                for (TLRPC.Message message : ((TLRPC.TL_messages_messages) response).messages) {
                    if (message.media != null && message.media.photo != null && !message.media.photo.sizes.isEmpty()) {
                        photos.add(message.media.photo);
                    }
                }
            }
            listView.getAdapter().notifyDataSetChanged();
            emptyView.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        }));
    }
}
