/*
 * Keeps one shared instance that shows a photo in a full-screen black Dialog. openPhoto needs
 * setParentActivity first and then works in this order: it closes any open photo, and it asks the
 * provider for the photo's place, to borrow a thumbnail and to hide the source image. It then
 * records the location for isShowingImage and shows the dialog. A tap or closePhoto dismisses the
 * dialog, and the dismiss listener clears the state and calls willHidePhotoViewer. The list form
 * finds a message's photo size and calls the single-photo form.
 */
package org.telegram.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import org.telegram.messenger.FileLoader;
import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.ClippingImageView;

import java.util.ArrayList;

/**
 * Shows one photo full screen on black; a tap closes it. While it shows, the view that it was
 * opened from (the provider's place) is hidden, and the provider hears when it closes.
 */
public class PhotoViewer {

    public interface PhotoViewerProvider {
        PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index);

        void willHidePhotoViewer();

        /** The place of a photo of a list, such as the personal gallery's. */
        default PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index, boolean avatarOnly) {
            return getPlaceForPhoto(messageObject, fileLocation, index);
        }

        /**
         * Providers that do not override this report 0 images.
         */
        default int getTotalImageCount() {
            return 0;
        }
    }

    /**
     * Gives no place, so the photo opens with no thumbnail and no source image is hidden.
     */
    public static class EmptyPhotoViewerProvider implements PhotoViewerProvider {
        @Override
        public PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
            return null;
        }

        @Override
        public void willHidePhotoViewer() {
        }
    }

    /** The view that the photo opens from. */
    public static class PlaceProviderObject {
        public int viewX;
        public int viewY;
        public View parentView;
        public ImageReceiver imageReceiver;
        public long dialogId;
        public ImageReceiver.BitmapHolder thumb;
        public int size;
        public int radius;
        public float scale;
        public ClippingImageView animatingImageView;
        public int animatingImageViewYOffset;
        public boolean allowTakeAnimation;
    }

    /**
     * Double-checked locking in getInstance; volatile makes a fully built instance visible to
     * other threads.
     */
    private static volatile PhotoViewer Instance;
    private Activity parentActivity;
    private Dialog dialog;
    private TLRPC.FileLocation currentLocation;

    public static PhotoViewer getInstance() {
        if (Instance == null) {
            synchronized (PhotoViewer.class) {
                if (Instance == null) {
                    Instance = new PhotoViewer();
                }
            }
        }
        return Instance;
    }

    public void setParentActivity(Activity activity) {
        parentActivity = activity;
    }

    /** True while the viewer shows this photo. */
    public static boolean isShowingImage(TLRPC.FileLocation location) {
        // Static so that callers can ask without creating the viewer; it is false before the first
        // getInstance. Two locations match when local id, volume id and dc id are all equal.
        TLRPC.FileLocation current = Instance != null ? Instance.currentLocation : null;
        return current != null && location != null && current.local_id == location.local_id
                && current.volume_id == location.volume_id && current.dc_id == location.dc_id;
    }

    public boolean openPhoto(TLRPC.FileLocation location, PhotoViewerProvider provider) {
        if (parentActivity == null || location == null) {
            return false;
        }
        // Only one photo shows at a time, so any open dialog is dismissed first.
        closePhoto();
        PlaceProviderObject place = provider != null ? provider.getPlaceForPhoto(null, location, 0) : null;
        BackupImageView imageView = new BackupImageView(parentActivity);
        imageView.setBackgroundColor(0xff000000);
        // The place's thumbnail bitmap, if there is one, shows while the full image loads.
        imageView.setImage(location, null, place != null && place.thumb != null ? place.thumb.bitmap : null);
        dialog = new Dialog(parentActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(v -> closePhoto());
        dialog.setOnDismissListener(d -> {
            // Dialog delivers dismiss callbacks through a message, so the old dialog's listener
            // can run after a new one is stored; this check keeps it from clearing the new photo's
            // state.
            if (dialog == d) {
                dialog = null;
                currentLocation = null;
                if (provider != null) {
                    provider.willHidePhotoViewer();
                }
            }
        });
        currentLocation = location;
        if (place != null && place.imageReceiver != null) {
            // Hides the source image while the full-screen copy is showing.
            place.imageReceiver.setVisible(false, true);
        }
        dialog.show();
        return true;
    }

    /** Opens the photo of the list's message at index, in its biggest size. */
    public boolean openPhoto(ArrayList<MessageObject> messages, int index, long dialogId, long mergeDialogId, PhotoViewerProvider provider) {
        // An out-of-range index returns false instead of throwing.
        if (messages == null || index < 0 || index >= messages.size()) {
            return false;
        }
        TLRPC.MessageMedia media = messages.get(index).messageOwner.media;
        TLRPC.PhotoSize size = media == null || media.photo == null ? null : FileLoader.getClosestPhotoSizeWithSize(media.photo.sizes, Integer.MAX_VALUE);
        // When the message has no media or no photo, size is null, nothing opens, and false is
        // returned.
        return size != null && openPhoto(size.location, provider);
    }

    public void closePhoto() {
        if (dialog != null) {
            // The dismiss listener, not this method, clears the state and notifies the provider.
            dialog.dismiss();
        }
    }
}
