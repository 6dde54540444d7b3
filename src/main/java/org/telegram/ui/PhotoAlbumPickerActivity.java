/*
 * The screen is a single button that only asks the delegate to start the system picker; nothing
 * happens without a delegate. The result comes back through onActivityResultFragment, which takes
 * the URIs of a multi-pick clip or the single data URI. It turns them into SendingMediaInfo
 * entries through ImageUpdater.addPicked and reports them with notify true and schedule date 0.
 * Only the selection type and the delegate are kept from the constructor.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import java.util.ArrayList;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.ImageUpdater;

/**
 * Picks photos from the device's gallery: the button asks the delegate to start the system
 * picker; the picked images are copied to the cache and handed to the delegate, and the screen
 * closes.
 */
public class PhotoAlbumPickerActivity extends BaseFragment {

    /**
     * With this type, only the first item of a multi-pick is taken.
     */
    public static final int SELECT_TYPE_WALLPAPER = 1;

    public interface PhotoAlbumPickerActivityDelegate {
        void didSelectPhotos(ArrayList<SendMessagesHelper.SendingMediaInfo> photos, boolean notify, int scheduleDate);

        void startPhotoSelectActivity();
    }

    private final int selectPhotoType;
    private PhotoAlbumPickerActivityDelegate delegate;

    public PhotoAlbumPickerActivity(int selectPhotoType, boolean allowGifs, boolean allowCaption, ChatActivity chatActivity) {
        this.selectPhotoType = selectPhotoType;
    }

    public void setAllowSearchImages(boolean allow) {
    }

    public void setDelegate(PhotoAlbumPickerActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View createView(Context context) {
        createBackActionBar(LocaleController.getString("FromGalley", R.string.FromGalley));
        TextView button = new TextView(context);
        button.setText(LocaleController.getString("FromGalley", R.string.FromGalley));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        button.setTextColor(0xff1da2f1);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(0xffffffff);
        button.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.startPhotoSelectActivity();
            }
        });
        fragmentView = button;
        return fragmentView;
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a missing intent returns here, and the screen stays open.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ArrayList<SendMessagesHelper.SendingMediaInfo> photos = new ArrayList<>();
        if (data.getClipData() != null) {
            // For example, picking five images gives five entries, or one when the type is
            // wallpaper.
            int count = selectPhotoType == SELECT_TYPE_WALLPAPER ? 1 : data.getClipData().getItemCount();
            for (int i = 0; i < count; i++) {
                ImageUpdater.addPicked(photos, data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            ImageUpdater.addPicked(photos, data.getData());
        }
        // The delegate hears only when at least one entry was collected.
        if (!photos.isEmpty() && delegate != null) {
            delegate.didSelectPhotos(photos, true, 0);
        }
        // The screen closes even when nothing was collected.
        finishFragment();
    }
}
