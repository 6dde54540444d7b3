/*
 * Writes a bitmap into the shared image store as a PNG, and empties a directory of its direct
 * entries. On Android Q and later the image row is inserted as pending with an expiry, then
 * filled, then published by clearing both; earlier versions write the row without them.
 */
package org.telegram.common.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * Saves the bitmap as a PNG in the shared image collection under the given display name.
	 * Returns false when the row cannot be made or written; a half-made row is deleted.
	 */
	public static boolean saveImageToGallery(Context context, Bitmap bitmap, String filename) {
		long currentTimeMillis = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
		// MediaStore.MediaColumns.DATE_ADDED，MediaStore.MediaColumns.DATE_MODIFIED，单位：秒
		values.put(MediaStore.MediaColumns.DATE_ADDED, currentTimeMillis / 1000);
		values.put(MediaStore.MediaColumns.DATE_MODIFIED, currentTimeMillis / 1000);

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// The image is placed under Pictures/hilamg relative to shared storage.
			values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "hilamg");
			long DAY_MILLIS = 24 * 60 * 60 * 1000;
			// Expiry is one day ahead, in seconds: 86,400,000 ms is added before dividing by 1000.
			values.put(MediaStore.Images.Media.DATE_EXPIRES, (currentTimeMillis + DAY_MILLIS) / 1000);
			// A pending row stays hidden from other apps until IS_PENDING is set back to 0.
			values.put(MediaStore.Images.Media.IS_PENDING, 1);
		}

		ContentResolver resolver = context.getContentResolver();
		final Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		if (uri == null) {
			return false;
		}

		try {
			try (OutputStream outputStream = resolver.openOutputStream(uri)) {
				// Quality 100 has no effect on lossless PNG; a false result becomes an IOException
				// so the catch below deletes the row.
				if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
					throw new IOException("Failed to compress");
				}
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				values.put(MediaStore.Images.Media.IS_PENDING, 0);
				// Clearing DATE_EXPIRES keeps the published image from expiring.
				values.putNull(MediaStore.Images.Media.DATE_EXPIRES);
			}
			resolver.update(uri, values, null, null);
			return true;
		} catch (IOException e) {
			// On a write failure the half-made row is deleted.
			resolver.delete(uri, null, null);
			return false;
		}
	}

	/**
	 * Removes only the direct entries of a directory and leaves the directory itself; a
	 * subdirectory that still has entries stays, since File.delete fails on a non-empty directory.
	 * A missing path or a plain file is left untouched.
	 */
	public static void delete(File file) {
		if (file.exists() && file.isDirectory()) {
			File files[] = file.listFiles();
			if (files != null && files.length > 0) {
				for (File item : files) {
					if (item.exists()) {
						item.delete();
					}
				}
			}
		}
	}

}
