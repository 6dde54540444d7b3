/*
 * Shows the user's personal gallery and a list of group chats in two tabs backed by a ViewPager:
 * page 0 is a three-column photo grid and page 1 lists groups, each with a switch marking it as
 * suggested. The gallery is fetched with a custom TL request, and its JSON payload is parsed into
 * photoList, messageList and chatSet, which the adapters read. Adding a photo runs a chain: the
 * picker result is uploaded through FileLoader, the FileDidUpload notification triggers
 * finishUpload, and the returned photo is registered with addPhotoAlbum(TLRPC.Photo). The server's
 * reply then reloads the grid. photoList and messageList are kept index-aligned for server
 * entries, and the observers added in onFragmentCreate must be removed in onFragmentDestroy.
 */
package org.telegram.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.vellalix.hilamg.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.telegram.common.model.ChatVo;
import org.telegram.common.model.PersonalGalleryResp;
import org.telegram.common.model.PhotoVo;
import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Adapters.DialogsAdapter;
import org.telegram.ui.Cells.ShadowSectionCell;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.ClippingImageView;
import org.telegram.ui.Components.FilterTabsView;
import org.telegram.ui.Components.FlickerLoadingView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.SharedMediaLayout;
import org.telegram.ui.Components.Switch;

public class HilamgPersonalGalleryActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Handed to PhotoViewer as the view used for the open and close transition; its invalidate
     * also redraws the grid page so the source cell repaints during the animation.
     */
    private ClippingImageView animatingImageView;
    private ViewPager viewPager;

    /**
     * Index 0 is the photo grid and index 1 the chat list; both start null and are created lazily
     * by pagerAdapter.instantiateItem.
     */
    private RecyclerListView[] listViews = new RecyclerListView[2];

    /**
     * Grid capacity: the add tile is shown only while photoList.size() is below it. handleResult
     * replaces it with the server value, clamped to at least 1.
     */
    private int limit = 9;

    /**
     * Filled once in onFragmentCreate; a row's position in the chat list is its index here, which
     * the click listener and chatAdapter both rely on.
     */
    private List<TLRPC.Chat> chatList = new ArrayList<>();

    /**
     * Two fixed pages, each being the RecyclerListView stored at the same index of listViews.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return listViews.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Keeps the index inside listViews; with getCount equal to its length, valid positions
            // map to themselves.
            position = position % listViews.length;
            View view = listViews[position];
            if (view == null) {
                initRecyclerListView(container, position);
                view = listViews[position];
            } else {
                // A view created earlier may still hang on a previous container, and a View can
                // have only one parent, so it is detached before addView.
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    /**
     * Ids of the chats currently marked as suggested. addSuggestChat replaces it with the server
     * list, and a successful toggle adds or removes one id; the switches are bound from it.
     */
    private Set<Integer> chatSet = new HashSet<>();
    // Paths of the picked photos whose upload has not finished yet.
    private Set<String> uploadingPaths = new HashSet<>();

    /**
     * One MessageObject per server photo, built in addPhotoAlbum, for PhotoViewer. Local upload
     * placeholders in photoList get no entry, so this list can be shorter than photoList.
     */
    private ArrayList<MessageObject> messageList = new ArrayList<>();
    /**
     * Server entries plus local placeholders, which have file set and id 0 until the album is
     * reloaded.
     */
    private List<PhotoVo> photoList = new ArrayList<>();

    /**
     * Side length in pixels of a square grid cell, a third of the screen width (for example 1080 /
     * 3 = 360); it stays -1 until createView runs.
     */
    private int cellSize = -1;

    /**
     * Builds chatList from the group-only dialogs before any view exists. It then starts listening
     * for upload results of the current account.
     */
    @Override
    public boolean onFragmentCreate() {
        chatList.clear();
        for (TLRPC.Dialog dialog : getMessagesController().dialogsGroupsOnly) {
            // Group dialog ids are negative, so negating gives the chat id, for example -123
            // becomes 123.
            int chatId = (int) -dialog.id;
            TLRPC.Chat chat = getMessagesController().getChat(chatId);
            if (chat == null) {
                continue;
            }
            chatList.add(chat);
        }

        // Both observers are removed in onFragmentDestroy; leaving one registered would keep
        // calling into a finished fragment.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.FileDidUpload);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.FileDidFailUpload);

        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.FileDidUpload);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.FileDidFailUpload);

        super.onFragmentDestroy();
    }

    /**
     * Returns false, so a horizontal drag is never taken as the back gesture.
     */
    @Override
    public boolean isSwipeBackEnabled(MotionEvent event) {
        return false;
    }

    /**
     * Upload notifications arrive for every upload of the account. Only paths registered in
     * uploadingPaths are handled, and remove() both checks the path and drops it, so each path is
     * handled once.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.FileDidUpload) {
            // For FileDidUpload, args[0] holds the path and args[1] the uploaded InputFile. Only
            // the photos picked here are added to the album.
            if (args != null && args.length > 1 && uploadingPaths.remove(args[0])) {
                Object obj = args[1];
                if (obj instanceof TLRPC.InputFile) {
                    finishUpload((TLRPC.InputFile) obj);
                }
            }
        } else if (id == NotificationCenter.FileDidFailUpload && uploadingPaths.remove(args[0])) {
            // The placeholder of the failed photo leaves the grid.
            for (int i = 0; i < photoList.size(); i++) {
                // Matches the placeholder by its local file path and removes only the first match;
                // server entries have no file and are skipped.
                if (photoList.get(i).file != null && photoList.get(i).file.getPath().equals(args[0])) {
                    photoList.remove(i);
                    photoAdapter.notifyDataSetChanged();
                    break;
                }
            }
            ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
        }
    }

    /**
     * Builds the action bar with a help item, the tab strip, a shadow and the ViewPager. It
     * requests the album last, once the views that the reply will update exist.
     */
    @Override
    public View createView(Context context) {

        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setCastShadows(false);
        actionBar.setTitle(LocaleController.getString("MyShare", R.string.MyShare));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the id of the back button set above.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    // The Simplified Chinese language name selects the Chinese help page from the
                    // app assets; any other language gets the English page.
                    boolean isCN = "简体中文".equals(LocaleController.getCurrentLanguageName());
                    String path = isCN ? "file:///android_asset/html/photo.html" : "file:///android_asset/html/photo_en.html";
                    presentFragment(new WebviewActivity(LocaleController.getString("PersonalGalleryInfo", R.string.PersonalGalleryInfo), path));
                }
            }
        });

        ActionBarMenu menu = actionBar.createMenu();
        menu.addItem(1, R.drawable.ic_ab_other);

        // The override adds a redraw of the grid page to each redraw of this view, so the viewer's
        // animation and the grid stay in step.
        animatingImageView = new ClippingImageView(context) {
            @Override
            public void invalidate() {
                super.invalidate();
                listViews[0].invalidate();
            }
        };
        animatingImageView.setVisibility(View.GONE);

        // Three columns, matching the span count of the GridLayoutManager created for page 0.
        cellSize = context.getResources().getDisplayMetrics().widthPixels / 3;

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Color.parseColor("#fff1f1f1"));
        fragmentView = frameLayout;

        FilterTabsView filterTabsView = new FilterTabsView(context);
        filterTabsView.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        // The tabs take the top 52dp; the shadow sits at 52dp and the pager at 64dp, below both.
        frameLayout.addView(filterTabsView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 52, Gravity.CENTER_HORIZONTAL));
        // The tab strip and the pager follow each other; the early return in each listener stops
        // the two from calling each other back and forth.
        filterTabsView.setDelegate(new FilterTabsView.FilterTabsViewDelegateAdapter() {
            @Override
            public void onPageSelected(int id, boolean forward) {
                if (viewPager.getCurrentItem() == id) {
                    return;
                }
                viewPager.setCurrentItem(id);
            }
        });
        // Tab ids 0 and 1 are the pager positions, so an id can be passed straight to
        // setCurrentItem.
        filterTabsView.addTab(0, 0, LocaleController.getString("PersonalGallery", R.string.PersonalGallery));
        filterTabsView.addTab(1, 1, LocaleController.getString("SuggestChat", R.string.SuggestChat));
        filterTabsView.animateColorsTo("windowBackgroundWhiteBlueText", "windowBackgroundWhiteBlueText",
                "windowBackgroundWhiteGrayText", "actionBarTabSelector", "actionBarDefault");
        filterTabsView.finishAddingTabs(false);

        frameLayout.addView(new ShadowSectionCell(context), LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 0, 52, 0, 0));

        viewPager = new ViewPager(context);
        viewPager.setAdapter(pagerAdapter);


        frameLayout.addView(viewPager, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.START | Gravity.TOP, 0, 64, 0, 0));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (filterTabsView.getCurrentTabId() == position) {
                    return;
                }
                filterTabsView.selectTabWithId(position, 1f);
            }
        });

        // The reply is parsed off the UI thread, and the list changes are posted back to it by
        // addPhotoAlbum and addSuggestChat.
        getPhotoAlbum();

        return fragmentView;
    }

    /**
     * Page 0 becomes the grid with photoAdapter and a long-press action menu, and page 1 becomes a
     * linear list with chatAdapter. Both share the click listener below, which branches on index.
     */
    private void initRecyclerListView(ViewGroup parent, int index) {
        Context context = parent.getContext();
        RecyclerListView recyclerListView = new RecyclerListView(context);
        listViews[index] = recyclerListView;
        if (index == 0) {
            recyclerListView.setLayoutManager(new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false));
            recyclerListView.setAdapter(photoAdapter);
            recyclerListView.setOnItemLongClickListener(new RecyclerListView.OnItemLongClickListener() {
                @Override
                public boolean onItemClick(View view, int position) {
                    if (index != 0) {
                        return false;
                    }
                    if (photoAdapter.getItemViewType(position) == 0) {
                        showActionDialog(position);
                    }
                    return true;
                }
            });
        } else {
            recyclerListView.setLayoutManager(new LinearLayoutManager(context));
            recyclerListView.setAdapter(chatAdapter);
        }
        recyclerListView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (index != 0) {
                    // Child 2 is the Switch created by chatAdapter.onCreateViewHolder. It is
                    // flipped at once, before the server answers; suggestChat then confirms it or
                    // rebinds the row so it flips back.
                    Switch chkBox = (Switch) ((ViewGroup) view).getChildAt(2);
                    TLRPC.Chat chat = chatList.get(position);
                    chkBox.setChecked(!chkBox.isChecked(), true);
                    suggestChat(chkBox.isChecked(), chat.id, position);

                    return;
                }
                // Type 0 is a photo cell and type 3 the add tile.
                int viewType = photoAdapter.getItemViewType(position);
                if (viewType == 0) {
                    PhotoViewer.getInstance().setParentActivity(getParentActivity());
                    // getPhoto returns null beyond messageList, for example for a placeholder
                    // still uploading, so tapping one opens nothing.
                    TLRPC.Photo photo = getPhoto(position);
                    if (photo != null && !photo.sizes.isEmpty()) {
                        // The viewer gets the whole messageList and the tapped position; provider
                        // supplies the on-screen cell to animate from.
                        PhotoViewer.getInstance().openPhoto(messageList, position, 0, 0, provider);
                    }
                } else if (viewType == 3) {
                    showPickerFragment();
                }
            }
        });

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                // Only photo cells of the grid may be dragged, in any of the four directions; the
                // add tile and chat rows get no flags, and swiping is off everywhere.
                if (manager instanceof GridLayoutManager && position < photoList.size()) {
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
                }
                return makeMovementFlags(0, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Adjacent swaps shift the items in between by one. For example, in [a,b,c,d,e]
                // moving from 1 to 3 gives [a,c,b,d,e] and then [a,c,d,b,e].
                int from = viewHolder.getAdapterPosition();
                int to = target.getAdapterPosition();
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(photoList, i, i + 1);
                    }
                } else {
                    for (int i = from; i > to; i--) {
                        Collections.swap(photoList, i, i - 1);
                    }
                }
                photoAdapter.notifyItemMoved(from, to);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // Greys the row while it is being dragged; clearView restores a transparent
                // background when the drag ends.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }
        });

    }

    /**
     * Offers pin-state toggling and deletion for one grid cell. The entry is skipped when its id
     * is 0, which is how local upload placeholders look, since both requests need the server id as
     * offset.
     */
    private void showActionDialog(int position) {
        PhotoVo photoVo = photoList.get(position);
        if (photoVo == null || photoVo.id == 0) {
            return;
        }
        // The first label follows the current state: a pinned photo offers Hide and an unpinned
        // one offers Show; togglePhotoAlbum sends the opposite state.
        CharSequence[] items = new CharSequence[]{
                photoVo.pinned ? LocaleController.getString("HideImage", R.string.HideImage) :
                        LocaleController.getString("ShowImage", R.string.ShowImage),
                LocaleController.getString("DeleteImage", R.string.DeleteImage)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    togglePhotoAlbum(photoVo, position);
                } else if (which == 1) {
                    deletePhotoAlbum(photoVo, position);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Parses a JSON gallery payload and pushes its parts to the grid and the chat list. An empty
     * string shows an error toast; a payload that parses to null is ignored.
     */
    private void handleResult(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
            return;
        }
        PersonalGalleryResp personalGalleryResp = JSON.parseObject(jsonStr, PersonalGalleryResp.class);
        if (personalGalleryResp == null) {
            return;
        }

        // A limit of 0 or less from the server becomes 1, so the grid always keeps room for at
        // least one photo.
        limit = Math.max(1, personalGalleryResp.limit);

        List<PhotoVo> photos = personalGalleryResp.photos;
        // A null or empty photos list leaves the current grid as it is; the same holds for chats
        // and chatSet below.
        if (photos != null && !photos.isEmpty()) {
            addPhotoAlbum(personalGalleryResp.photos);
        }
        List<ChatVo> chats = personalGalleryResp.chats;
        if (chats != null && !chats.isEmpty()) {
            addSuggestChat(personalGalleryResp.chats);
        }
    }

    /**
     * Replaces chatSet with the server's ids on the UI thread, then rebinds every switch from it.
     */
    private void addSuggestChat(List<ChatVo> chats) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                chatSet.clear();
                for (ChatVo chat : chats) {
                    chatSet.add(chat.chatId);
                }
                chatAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Replaces the grid contents with the server list, which also drops any local placeholders. It
     * rebuilds messageList with a synthetic message per photo so PhotoViewer can open them.
     */
    private void addPhotoAlbum(List<PhotoVo> photos) {

        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                photoList.clear();
                photoList.addAll(photos);

                messageList.clear();

                for (PhotoVo photoVo : photoList) {
                    TLRPC.Message message = new TLRPC.TL_message();
                    // The message id comes from the PhotoVo id, narrowed to int; the date is the
                    // current time in seconds.
                    message.id = (int) photoVo.id;
                    message.date = (int) (System.currentTimeMillis() / 1000L);
                    message.media = new TLRPC.TL_messageMediaPhoto();
                    message.media.photo = new TLRPC.TL_photo();
                    // The same fixed data-center value is written to the photo and to its single
                    // size location below.
                    message.media.photo.dc_id = 2;
                    message.media.photo.id = photoVo.photo_id;
                    message.media.photo.access_hash = photoVo.access_hash;
                    TLRPC.PhotoSize photoSize = new TLRPC.TL_photoSize();
                    photoSize.size = photoVo.size;
                    // Each photo gets one size, typed "w". Its location uses the photo id as
                    // volume_id and the byte size as local_id; provider.getPlaceForPhoto matches
                    // volume_id back to photo_id.
                    photoSize.type = "w";
                    message.media.photo.sizes.add(photoSize);
                    photoSize.location = new TLRPC.TL_fileLocationToBeDeprecated();
                    photoSize.location.dc_id = 2;
                    photoSize.location.volume_id = photoVo.photo_id;
                    photoSize.location.local_id = photoVo.size;
                    message.to_id = new TLRPC.TL_peerUser();
                    messageList.add(new MessageObject(UserConfig.selectedAccount, message, false, false));
                }
                photoAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the photo of the synthetic message at position, or null when the position lies
     * beyond messageList or the message has no media.
     */
    private TLRPC.Photo getPhoto(int position) {
        if (position < messageList.size()) {
            MessageObject messageObject = messageList.get(position);
            if (messageObject != null && messageObject.messageOwner != null && messageObject.messageOwner.media != null) {
                return messageList.get(position).messageOwner.media.photo;
            }
        }
        return null;
    }

    /**
     * Without storage read permission this only asks for it and returns, so the picker opens on a
     * later tap once the permission is granted.
     */
    private void showPickerFragment() {
        if (getParentActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            getParentActivity().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
            return;
        }

        // A picker fragment that reports its picks through the delegate below; only the first
        // selected photo is used.
        PhotoAlbumPickerActivity fragment = new PhotoAlbumPickerActivity(PhotoAlbumPickerActivity.SELECT_TYPE_WALLPAPER, false, false, null);
        fragment.setAllowSearchImages(false);
        fragment.setDelegate(new PhotoAlbumPickerActivity.PhotoAlbumPickerActivityDelegate() {
            @Override
            public void didSelectPhotos(ArrayList<SendMessagesHelper.SendingMediaInfo> photos, boolean notify, int scheduleDate) {
                // The add tile is the last item, and its index is where the new photo lands. With
                // limit 9 and 4 photos the count is 5, so the position is 4: after adding, 5 < 9
                // and a cell is inserted at 4 while the tile moves to 5. With 8 photos the
                // position is 8: after adding, 9 is not below 9, so the tile at 8 simply becomes
                // the photo.
                int position = photoAdapter.getItemCount() - 1;

                PhotoVo photoVo = new PhotoVo();
                photoVo.file = new File(photos.get(0).path);
                photoList.add(photoVo);
                // At the limit the add tile turns into the new photo, so the count stays the same.
                if (photoList.size() < limit) {
                    photoAdapter.notifyItemInserted(position);
                } else {
                    photoAdapter.notifyItemChanged(position);
                }

                // The path is registered before the upload starts so that the FileDidUpload or
                // FileDidFailUpload notification for it is recognised in didReceivedNotification.
                uploadingPaths.add(photos.get(0).path);
                FileLoader.getInstance(UserConfig.selectedAccount).uploadFile(photos.get(0).path, false, false, 67108864);
            }

            @Override
            public void startPhotoSelectActivity() {
                try {
                    // Falls back to the system content picker for images, using request code 1005;
                    // any failure to start it is only logged.
                    Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    photoPickerIntent.setType("image/*");
                    startActivityForResult(photoPickerIntent, 1005);
                } catch (Exception e) {
                    FileLog.e(e);
                }
            }
        });
        presentFragment(fragment);
    }

    /**
     * Asks the server for the current user's album; the two-argument handleResult parses the
     * reply, which fills both the grid and the suggested chats.
     */
    private void getPhotoAlbum() {
        TLRPC.TL_hilamg_getPhotoAlbum request = new TLRPC.TL_hilamg_getPhotoAlbum();
        request.userId = UserConfig.getInstance(currentAccount).clientUserId;
        ConnectionsManager.getInstance(UserConfig.selectedAccount)
                .sendRequest(request, new RequestDelegate() {
                    @Override
                    public void run(TLObject response, final TLRPC.TL_error error) {
                        handleResult(response, error);
                    }
                }, ConnectionsManager.RequestFlagFailOnServerErrors);
    }

    /**
     * Registers a freshly uploaded photo with the album by its photo id alone. The reply is parsed
     * like a fetch and reloads the grid, replacing the placeholder with the server entry.
     */
    private void addPhotoAlbum(TLRPC.Photo photo) {
        TLRPC.TL_hilamg_setPhotoAlbum request = new TLRPC.TL_hilamg_setPhotoAlbum();
        TLRPC.TL_hilamg_photoAlbumOffset photoAlbumOffset = new TLRPC.TL_hilamg_photoAlbumOffset();
        photoAlbumOffset.photo_id = photo.id;
        request.photo_ids.add(photoAlbumOffset);

        ConnectionsManager.getInstance(UserConfig.selectedAccount)
                .sendRequest(request, new RequestDelegate() {
                    @Override
                    public void run(TLObject response, final TLRPC.TL_error error) {
                        handleResult(response, error);
                    }
                }, ConnectionsManager.RequestFlagFailOnServerErrors);
    }

    /**
     * Deletes one entry, identified by its photo id and its server id as offset. noResult is true,
     * so the reply is not parsed; the runnable instead removes the row locally at the position
     * captured when the dialog opened.
     */
    private void deletePhotoAlbum(PhotoVo photoVo, int position) {
        TLRPC.TL_hilamg_deletePhotoAlbum request = new TLRPC.TL_hilamg_deletePhotoAlbum();
        TLRPC.TL_hilamg_photoAlbumOffset photoAlbumOffset = new TLRPC.TL_hilamg_photoAlbumOffset();
        photoAlbumOffset.photo_id = photoVo.photo_id;
        photoAlbumOffset.offset = photoVo.id;
        request.offsets.add(photoAlbumOffset);

        ConnectionsManager.getInstance(UserConfig.selectedAccount)
                .sendRequest(request, new RequestDelegate() {
                    @Override
                    public void run(TLObject response, final TLRPC.TL_error error) {
                        handleResult(response, error, true, new Runnable() {
                            @Override
                            public void run() {
                                photoList.remove(position);
                                // keep the viewer's messages aligned with the grid
                                if (position < messageList.size()) {
                                    messageList.remove(position);
                                }
                                photoAdapter.notifyItemRemoved(position);
                            }
                        });
                    }
                }, ConnectionsManager.RequestFlagFailOnServerErrors);
    }

    /**
     * Flips the pin state of one entry by setting exactly one of the pinned or unpinned flags
     * according to the current state. The reply is parsed, so the grid reloads with the new state
     * before the confirmation toast runs.
     */
    private void togglePhotoAlbum(PhotoVo photoVo, int position) {
        TLRPC.TL_hilamg_setPhotoAlbum request = new TLRPC.TL_hilamg_setPhotoAlbum();
        TLRPC.TL_hilamg_photoAlbumOffset photoAlbumOffset = new TLRPC.TL_hilamg_photoAlbumOffset();
        photoAlbumOffset.photo_id = photoVo.photo_id;
        photoAlbumOffset.offset = photoVo.id;
        if (photoVo.pinned) {
            request.unpinned = true;
        } else {
            request.pinned = true;
        }
        request.photo_ids.add(photoAlbumOffset);
        ConnectionsManager.getInstance(UserConfig.selectedAccount)
                .sendRequest(request, new RequestDelegate() {
                    @Override
                    public void run(TLObject response, final TLRPC.TL_error error) {
                        handleResult(response, error, new Runnable() {
                            @Override
                            public void run() {
                                // photoVo is the instance captured when the dialog opened, and
                                // this code never changes its flag, so the toast matches the
                                // action requested: a pinned photo being hidden shows
                                // HideImageSuccess.
                                if (photoVo.pinned) {
                                    ToastUtils.showShort(LocaleController.getString("HideImageSuccess", R.string.HideImageSuccess));
                                } else {
                                    ToastUtils.showShort(LocaleController.getString("ShowImageSuccess", R.string.ShowImageSuccess));
                                }
                            }
                        });
                    }
                }, ConnectionsManager.RequestFlagFailOnServerErrors);
    }

    /**
     * Second step of adding a photo: it tells the server the upload of file is complete. A
     * TL_photos_photo reply is then registered with addPhotoAlbum; any other reply type shows an
     * unknown-error toast.
     */
    private void finishUpload(TLRPC.InputFile file) {

        TLRPC.TL_hilamg_photoCompleted request = new TLRPC.TL_hilamg_photoCompleted();
        request.file = file;
        ConnectionsManager.getInstance(UserConfig.selectedAccount)
                .sendRequest(request, new RequestDelegate() {
                    @Override
                    public void run(TLObject response, final TLRPC.TL_error error) {
                        if (error != null) {
                            String errorMsg = error.text;
                            if (TextUtils.isEmpty(errorMsg)) {
                                errorMsg = LocaleController.getString("ServerError", R.string.ServerError);
                            }
                            ToastUtils.showShort(errorMsg);
                            return;
                        }
                        if (response instanceof TLRPC.TL_photos_photo) {
                            TLRPC.TL_photos_photo photo = ((TLRPC.TL_photos_photo) response);
                            addPhotoAlbum(photo.photo);
                        } else {
                            ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                        }
                    }
                }, ConnectionsManager.RequestFlagFailOnServerErrors);
    }

    /**
     * Default form: the reply is parsed and there is no follow-up action.
     */
    private void handleResult(TLObject response, final TLRPC.TL_error error) {
        handleResult(response, error, null);
    }

    /**
     * Reply is parsed and runnable runs afterwards on the UI thread.
     */
    private void handleResult(TLObject response, final TLRPC.TL_error error, Runnable runnable) {
        handleResult(response, error, false, runnable);
    }

    /**
     * Shared reply handler. An error shows its text, or a generic server message when the text is
     * empty. A TL_dataJSON reply is parsed directly, while an Updates reply is scanned for the
     * first photo-album update and only that one is parsed. Any other reply shows an unknown-error
     * toast. Setting noResult skips parsing but still runs runnable.
     */
    private void handleResult(TLObject response, final TLRPC.TL_error error, boolean noResult, Runnable runnable) {
        if (error != null) {
            String errorMsg = error.text;
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = LocaleController.getString("ServerError", R.string.ServerError);
            }
            ToastUtils.showShort(errorMsg);
        } else {
            if (response instanceof TLRPC.TL_dataJSON) {
                if (!noResult) {
                    handleResult(((TLRPC.TL_dataJSON) response).data);
                }
                if (runnable != null) {
                    // Posted after the list updates that parsing queued, so it runs once they are
                    // applied.
                    AndroidUtilities.runOnUIThread(runnable);
                }
            } else if (response instanceof TLRPC.Updates) {
                TLRPC.Updates updates = (TLRPC.Updates) response;
                // If no update of the expected type is present, nothing is parsed, the runnable
                // does not run and no toast is shown.
                for (TLRPC.Update update : updates.updates) {
                    if (update instanceof TLRPC.TL_hilamg_updatePhotoAlbum) {
                        if (!noResult) {
                            handleResult(((TLRPC.TL_hilamg_updatePhotoAlbum) update).data.data);
                        }
                        if (runnable != null) {
                            AndroidUtilities.runOnUIThread(runnable);
                        }
                        return;
                    }
                }
            } else {
                ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
            }
        }
    }

    /**
     * Sends the new suggested state of one chat, setting exactly one of pinned or unpinned.
     * chatSet changes only after the server accepts; position is the row to rebind either way.
     */
    private void suggestChat(boolean checked, int chatId, int position) {

        TLRPC.TL_hilamg_updateDeployChats request = new TLRPC.TL_hilamg_updateDeployChats();
        if (checked) {
            request.pinned = true;
        } else {
            request.unpinned = true;
        }
        request.chat_id.add(chatId);
        ConnectionsManager.getInstance(currentAccount)
                .sendRequest(request, new RequestDelegate() {
                    @Override
                    public void run(TLObject response, final TLRPC.TL_error error) {
                        // On error chatSet is left unchanged and the row is rebound from it, so the
                        // switch flips back.
                        if (error != null) {
                            AndroidUtilities.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort(TextUtils.isEmpty(error.text) ? LocaleController.getString("ServerError", R.string.ServerError) : error.text);
                                    chatAdapter.notifyItemChanged(position);
                                }
                            });
                            return;
                        }
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success chatSet takes the new state, and the rebind keeps the
                                // switch as the user left it.
                                if (checked) {
                                    chatSet.add(chatId);
                                } else {
                                    chatSet.remove(chatId);
                                }
                                chatAdapter.notifyItemChanged(position);
                            }
                        });
                    }
                }, ConnectionsManager.RequestFlagFailOnServerErrors);
    }

    /**
     * Tells PhotoViewer where a photo sits on screen so the viewer can animate from and back to
     * its grid cell.
     */
    private PhotoViewer.PhotoViewerProvider provider = new PhotoViewer.EmptyPhotoViewerProvider() {
        @Override
        public PhotoViewer.PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index, boolean avatarOnly) {
            // A null location gives no place, so the viewer shows no transition from the grid.
            if (fileLocation == null) {
                return null;
            }
            int idx = index;
            // Finds the grid index whose photo_id equals the location's volume_id, which
            // addPhotoAlbum set to the photo id. The last match wins, and when none matches the
            // viewer's own index is kept.
            for (int i = 0; i < photoList.size(); i++) {
                if (fileLocation.volume_id == photoList.get(i).photo_id) {
                    idx = i;
                }
            }

            // Returns null when the cell is scrolled out of view, since only attached children are
            // searched.
            RecyclerListView listView = listViews[0];

            int count = listView.getChildCount();
            for (int a = 0; a < count; a++) {
                FrameLayout cell = (FrameLayout) listView.getChildAt(a);
                // Children are the visible cells only; the one bound to idx is the photo's cell.
                if (listView.getChildAdapterPosition(cell) != idx) {
                    continue;
                }
                int[] coords = new int[2];
                // Child 1 is the BackupImageView added by photoAdapter for type 0 cells.
                BackupImageView imageView = (BackupImageView) cell.getChildAt(1);
                ImageReceiver imageReceiver = imageView.getImageReceiver();
                imageView.getLocationInWindow(coords);
                if (imageReceiver != null) {
                    PhotoViewer.PlaceProviderObject object = new PhotoViewer.PlaceProviderObject();
                    object.viewX = coords[0];
                    // Before Lollipop the window coordinates include the status bar, so its height
                    // is taken off.
                    object.viewY = coords[1] - (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 0 : AndroidUtilities.statusBarHeight);
                    object.parentView = listView;
                    object.animatingImageView = animatingImageView;
                    listView.getLocationInWindow(coords);
                    // Shifts the animating view up by the list's own window offset.
                    object.animatingImageViewYOffset = -coords[1];
                    object.imageReceiver = imageReceiver;
                    object.allowTakeAnimation = false;
                    object.radius = imageReceiver.getRoundRadius();
                    object.thumb = object.imageReceiver.getBitmapSafe();
                    object.parentView.getLocationInWindow(coords);
                    return object;
                }
            }
            return null;
        }

        @Override
        public int getTotalImageCount() {
            return messageList.size();
        }
    };

    /**
     * getItemViewType yields 0 for each entry of photoList and 3 for the trailing add tile. Types
     * 1 and anything else build a loading placeholder and an empty-state view.
     */
    private RecyclerListView.SelectionAdapter photoAdapter = new RecyclerListView.SelectionAdapter() {

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            Context context = parent.getContext();
            switch (viewType) {
                case 0: {
                    FrameLayout frameLayout = new FrameLayout(context);
                    frameLayout.setPadding(AndroidUtilities.dp(1), AndroidUtilities.dp(1), AndroidUtilities.dp(1), AndroidUtilities.dp(1));
                    // Children go in at fixed indices (0 progress bar, 1 image, 2 pin icon);
                    // onBindViewHolder and provider read them by those indices. The progress bar
                    // sits under the image and stays visible until a picture loads.
                    frameLayout.addView(new ProgressBar(context), 0, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
                    BackupImageView imageView = new BackupImageView(context);
                    imageView.setBackgroundColor(Color.TRANSPARENT);
                    frameLayout.addView(imageView, 1, new FrameLayout.LayoutParams(cellSize, cellSize));

                    int padding = AndroidUtilities.dp(12);
                    ImageView pinImageView = new ImageView(context);
                    pinImageView.setImageTintList(ColorStateList.valueOf(Color.BLACK));
                    pinImageView.setImageResource(R.drawable.msg_unpin);
                    pinImageView.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ff1da2f1")));
                    pinImageView.setPadding(padding, padding, padding, padding);
                    // Shows the pin state in the cell's top-left corner; onBindViewHolder swaps
                    // its drawable.
                    frameLayout.addView(pinImageView, 2, LayoutHelper.createFrame(48, 48, Gravity.START | Gravity.TOP));
                    view = frameLayout;
                }
                break;
                case 1:
                    FlickerLoadingView flickerLoadingView = new FlickerLoadingView(parent.getContext()) {
                        @Override
                        public int getColumnsCount() {
                            return 3;
                        }
                    };
                    flickerLoadingView.setIsSingleCell(true);
                    flickerLoadingView.setViewType(2);
                    view = flickerLoadingView;
                    break;
                // The add tile: a square white rounded cell holding a tinted add icon; tapping it
                // opens the picker.
                case 3:
                    FrameLayout frameLayout = new FrameLayout(context);
                    frameLayout.setPadding(AndroidUtilities.dp(1), AndroidUtilities.dp(1), AndroidUtilities.dp(1), AndroidUtilities.dp(1));
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setBackground(Theme.createRoundRectDrawable(8, Color.WHITE));
                    int padding = AndroidUtilities.dp(12);
                    imageView.setPadding(padding, padding, padding, padding);
                    frameLayout.addView(imageView, 0, new FrameLayout.LayoutParams(cellSize, cellSize));


                    Drawable drawable = imageView.getResources().getDrawable(R.drawable.ic_baseline_add_box_24);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    drawable.setTint(Color.parseColor("#ff1da2f1"));

                    imageView.setImageDrawable(drawable);

                    view = frameLayout;
                    break;
                default:
                    View emptyStubView = createEmptyStubView(parent.getContext());
                    emptyStubView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.MATCH_PARENT));
                    return new RecyclerListView.Holder(emptyStubView);
            }
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.Holder(view);
        }

        // Empty-state view with an image and the NoMedia text, sized to fill the list.
        public View createEmptyStubView(Context context) {
            SharedMediaLayout.EmptyStubView emptyStubView = new SharedMediaLayout.EmptyStubView(context);
            emptyStubView.emptyImageView.setImageResource(R.drawable.tip1);
            emptyStubView.emptyTextView.setText(LocaleController.getString("NoMedia", R.string.NoMedia));
            return emptyStubView;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FrameLayout frameLayout = (FrameLayout) holder.itemView;
            // Only photo cells are bound. A placeholder beyond messageList gets no image, so its
            // progress bar shows while the upload runs.
            if (holder.getItemViewType() == 0) {
                TLRPC.Photo photo = getPhoto(position);
                BackupImageView backupImageView = (BackupImageView) frameLayout.getChildAt(1);
                if (photo != null && !photo.sizes.isEmpty()) {
                    TLRPC.PhotoSize small = photo.sizes.get(0);
                    backupImageView.setImage(ImageLocation.getForPhoto(small, photo), null, null, null, null);
                }
                PhotoVo photoVo = photoList.get(position);
                ImageView pinImageView = (ImageView) frameLayout.getChildAt(2);
                // A pinned photo shows the pin icon and any other shows the unpin icon, so
                // rebinding after a reload reflects the new state.
                pinImageView.setImageResource(photoVo.pinned ? R.drawable.msg_pin : R.drawable.msg_unpin);
            }
        }

        @Override
        public int getItemCount() {
            // Adds one slot for the add tile while below the limit. For example, limit 9 with 4
            // photos gives 5 items, while 9 photos give 9 items and no tile.
            if (photoList.size() < limit) {
                return photoList.size() + 1;
            }
            return photoList.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < photoList.size()) {
                return 0;
            }
            return 3;
        }
    };

    /**
     * One row per entry of chatList. Children are added at fixed indices (0 avatar, 1 title, 2
     * switch, 3 divider), and onBindViewHolder and the item click listener read them by index.
     */
    private RecyclerView.Adapter chatAdapter = new RecyclerView.Adapter() {

        private DialogsAdapter.DialogsPreloader preloader = new DialogsAdapter.DialogsPreloader();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(54)));

            BackupImageView avatarImageView = new BackupImageView(context);
            avatarImageView.setBackgroundColor(Color.TRANSPARENT);
            frameLayout.addView(avatarImageView, 0, LayoutHelper.createFrame(42, 42, Gravity.CENTER_VERTICAL, 12, 0, 0, 0));

            TextView textView = new TextView(context);
            textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            textView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            textView.setMaxLines(1);
            frameLayout.addView(textView, 1, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 66, 0, 80, 0));

            Switch swtCheckBox = new Switch(context);
            swtCheckBox.setColors(Theme.key_switchTrack, Theme.key_switchTrackChecked, Theme.key_windowBackgroundWhite, Theme.key_windowBackgroundWhite);
            frameLayout.addView(swtCheckBox, 2, LayoutHelper.createFrame(37, 40, Gravity.END | Gravity.CENTER_VERTICAL, 0, 0, 21, 0));
            swtCheckBox.setFocusable(true);


            View divider = new View(context);
            // Masking with 0x7FFFFFFF clears the top bit of the alpha byte, so a fully opaque
            // divider colour (alpha 0xFF) becomes about half opaque (0x7F).
            divider.setBackgroundColor(Theme.getColor(Theme.key_divider) & 0x7FFFFFFF);
            frameLayout.addView(divider, 3, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1.0f, Gravity.BOTTOM, 66, 0, 0, 0));

            return new RecyclerView.ViewHolder(frameLayout) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ViewGroup viewGroup = (ViewGroup) holder.itemView;
            TLRPC.Chat chat = chatList.get(position);
            BackupImageView avatarImageView = (BackupImageView) viewGroup.getChildAt(0);
            AvatarDrawable avatarDrawable = new AvatarDrawable();
            avatarDrawable.setInfo(chat);
            // Avatar of the chat at 50x50, falling back to a drawable built from the chat's own
            // info while it loads.
            avatarImageView.setImage(ImageLocation.getForChat(chat, false), "50_50", avatarDrawable, chat);
            avatarImageView.setRoundRadius(AndroidUtilities.dp(SharedConfig.bubbleRadius));
            avatarImageView.getImageReceiver().hasRoundStroke = false;
            TextView textView = (TextView) viewGroup.getChildAt(1);
            textView.setText(chat.title);
            Switch swch = (Switch) viewGroup.getChildAt(2);
            // Set without animation from chatSet; this rebind is what reverts the switch after a
            // failed request in suggestChat.
            swch.setChecked(chatSet.contains(chat.id), false);
            // The last row hides its divider but keeps its space.
            viewGroup.getChildAt(3).setVisibility(position < getItemCount() - 1 ? View.VISIBLE : View.INVISIBLE);

        }

        @Override
        public int getItemCount() {
            return chatList.size();
        }

    };

}
