package org.telegram.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** File paths of images picked from the gallery or taken by the camera. */
public class IntentUtils {

    public static String getImagePath(Intent data, Context context) {
        if (data == null || data.getData() == null) {
            return null;
        }
        return getImagePath(data.getData(), null, context);
    }

    /**
     * A file Uri gives its path; a content Uri gives the media store's file path, or, when the
     * provider has none, a copy of its bytes in the cache directory.
     */
    public static String getImagePath(Uri uri, String selection, Context context) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String path = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        if (path != null && new File(path).exists()) {
            return path;
        }
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            AndroidUtilities.copyStream(in, out);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
    }
}
