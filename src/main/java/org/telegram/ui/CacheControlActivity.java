/*
 * Shows one row with the total byte size of the media cache directory and one row that empties it.
 * Both work on FileLoader's MEDIA_DIR_CACHE directory. After a clear, the size is read again from
 * disk, so it counts whatever could not be removed. Sizing and deleting run on the thread that
 * calls them, the UI thread here.
 */
package org.telegram.ui;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;

import com.vellalix.hilamg.R;

import org.telegram.messenger.FileLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.TextCell;

import java.io.File;

/** Shows the size of the app's cache (downloaded and picked media) and clears it. */
public class CacheControlActivity extends BaseFragment {

    private TextCell sizeCell;

    @Override
    public View createView(Context context) {
        createBackActionBar(LocaleController.getString("ClearCache", R.string.ClearCache));
        LinearLayout linearLayout = createVerticalLayout(context);
        linearLayout.setBackgroundColor(Theme.getColor("windowBackgroundGray"));

        sizeCell = new TextCell(context);
        sizeCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        linearLayout.addView(sizeCell);
        TextCell clearCell = new TextCell(context);
        clearCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        // The icon key is null; TextCell ignores it and applies only the blue text colour.
        clearCell.setColors(null, "windowBackgroundWhiteBlueText");
        clearCell.setText(LocaleController.getString("ClearCache", R.string.ClearCache), false);
        clearCell.setOnClickListener(v -> {
            delete(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE));
            updateSize();
        });
        linearLayout.addView(clearCell);
        // sizeCell must exist before this first call, because updateSize writes into it.
        updateSize();
        return fragmentView;
    }

    private void updateSize() {
        long size = size(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE));
        // formatFileSize turns the byte count into a unit-scaled string for the current locale.
        sizeCell.setTextAndValue(LocaleController.getString("CacheSize", R.string.CacheSize), Formatter.formatFileSize(getParentActivity(), size), true);
    }

    private static long size(File file) {
        // listFiles returns null for a plain file, a missing path or an unreadable directory. Only
        // the plain file adds its length; the others count as 0.
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        // Recursion sums every file below this one; an empty directory yields 0.
        for (File child : children) {
            size += size(child);
        }
        return size;
    }

    /** Deletes what the directory holds, keeping the directory itself. */
    private static void delete(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Each child is emptied before its own delete, because File.delete removes only empty
            // directories. The result is not checked, so a file that stays is counted by the next
            // updateSize.
            delete(child);
            child.delete();
        }
    }
}
