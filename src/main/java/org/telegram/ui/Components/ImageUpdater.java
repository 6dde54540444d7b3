/*
 * Starts camera or gallery picks through the parent fragment, which must forward its
 * onActivityResult calls here to finish them; the request codes match each result to its pick.
 * Between those two calls the camera path keeps its target file in currentPicturePath. Gallery
 * picks are copied into the cache first, so later steps read local files. When no gallery listener
 * is set, the camera shot or the first picked picture is decoded and saved at two sizes, and the
 * delegate then gets both sizes with no uploaded file.
 */
package org.telegram.ui.Components;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a picture from the camera or the gallery. With a gallery listener the picked files go to
 * it; otherwise the picture is scaled into a big and a small size in the cache, handed to the
 * delegate.
 */
public class ImageUpdater {

    /**
     * These codes identify the results in onActivityResult, so they must differ from any other
     * request codes the fragment uses.
     */
    private static final int REQUEST_CAMERA = 13;
    private static final int REQUEST_GALLERY = 14;

    public BaseFragment parentFragment;
    public ImageUpdaterDelegate delegate;
    public String currentPicturePath;
    public boolean returnOnly;
    public boolean isUploadByTcp;
    private OnGallerySelectListener onGallerySelectListener;

    public interface ImageUpdaterDelegate {
        void didUploadedPhoto(TLRPC.InputFile file, TLRPC.PhotoSize small, TLRPC.PhotoSize big, TLRPC.TL_secureFile secureFile);
    }

    public interface OnGallerySelectListener {
        void onSelect(List<SendMessagesHelper.SendingMediaInfo> files);

        void onCamera(Object file);
    }

    public void setOnGallerySelectListener(OnGallerySelectListener listener) {
        onGallerySelectListener = listener;
    }

    public void openCamera() {
        // Named after the current milliseconds, in the cache directory, so the camera writes
        // straight into it.
        File image = new File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), "IMG_" + System.currentTimeMillis() + ".jpg");
        currentPicturePath = image.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
        parentFragment.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void openGallery() {
        openGallery(false, 1);
    }

    public void openGallery(boolean video, int maxCount) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // maxCount only switches multi-select on or off; the intent carries no limit, and the type
        // stays images whatever video says.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        parentFragment.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick does nothing and leaves currentPicturePath as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            if (onGallerySelectListener != null) {
                // The listener gets a file Uri of the shot rather than a SendingMediaInfo.
                onGallerySelectListener.onCamera(Uri.fromFile(new File(currentPicturePath)));
            } else {
                processBitmap(currentPicturePath);
            }
            // Cleared after use, so a later result cannot reuse the old path.
            currentPicturePath = null;
        } else if (requestCode == REQUEST_GALLERY && data != null) {
            ArrayList<SendMessagesHelper.SendingMediaInfo> files = new ArrayList<>();
            // A multi-pick arrives as ClipData; a single pick may come only through getData.
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    addPicked(files, data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                addPicked(files, data.getData());
            }
            if (onGallerySelectListener != null) {
                // The listener is called even with an empty list, e.g. when every copy failed.
                onGallerySelectListener.onSelect(files);
            } else if (!files.isEmpty()) {
                // Without a listener, only the first picture is used and the rest are ignored.
                processBitmap(files.get(0).path);
            }
        }
    }

    /** Copies a picked picture into the cache and adds it to files; a failed copy adds nothing. */
    public static void addPicked(ArrayList<SendMessagesHelper.SendingMediaInfo> files, Uri uri) {
        File copy = new File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), "pick_" + Utilities.random.nextInt(Integer.MAX_VALUE) + ".jpg");
        // Try-with-resources closes both streams on success and on failure.
        try (InputStream in = ApplicationLoader.applicationContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            AndroidUtilities.copyStream(in, out);
            SendMessagesHelper.SendingMediaInfo info = new SendMessagesHelper.SendingMediaInfo();
            info.uri = uri;
            info.path = copy.getAbsolutePath();
            files.add(info);
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    private void processBitmap(String path) {
        // A null path or a file that does not decode ends here, without calling the delegate.
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        TLRPC.PhotoSize big = scaleAndSave(bitmap, 800);
        // Either size is null if its file could not be written, and the delegate still gets it.
        TLRPC.PhotoSize small = scaleAndSave(bitmap, 80);
        if (delegate != null) {
            delegate.didUploadedPhoto(null, small, big, null);
        }
    }

    private static TLRPC.PhotoSize scaleAndSave(Bitmap bitmap, int side) {
        // Fits the longer side to side and never enlarges: a 4000×3000 bitmap gives scale 0.2, so
        // 800×600 for the big size and 80×60 for the small one; a 500×300 bitmap keeps scale 1 for
        // the big size.
        float scale = Math.min(1f, side / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // At least one pixel, because createScaledBitmap throws on a zero width or height.
        int w = Math.max(1, (int) (bitmap.getWidth() * scale));
        int h = Math.max(1, (int) (bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        TLRPC.PhotoSize size = new TLRPC.TL_photoSize();
        size.w = w;
        size.h = h;
        size.location = new TLRPC.TL_fileLocationToBeDeprecated();
        size.location.volume_id = Integer.MIN_VALUE;
        // getPathToAttach turns this location into the file the JPEG is written to, so the
        // returned size points at the saved file.
        size.location.local_id = Utilities.random.nextInt(Integer.MAX_VALUE);
        try (OutputStream out = new FileOutputStream(FileLoader.getPathToAttach(size.location))) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 87, out);
        } catch (Exception e) {
            FileLog.e(e);
            // On a write failure the caller gets null instead of a size that points at a missing
            // file.
            return null;
        }
        return size;
    }
}
