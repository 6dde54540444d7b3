/*
 * parseUri turns a relative path into a full download URL, and getSize reads image dimensions from
 * the end of a file name.
 */
package org.telegram.util;

import android.text.TextUtils;
import android.util.Size;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.MessagesController;

public class UrlUtils {

    public static String parseUri(String url) {
        if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
            // Null, empty and http(s) inputs come back unchanged; anything else is prefixed with
            // the cdn_download_url preference or a built-in default.
            url = MessagesController.getGlobalMainSettings()
                    .getString("cdn_download_url", "http://cdn.example") + url;
        }
        return url;
    }

    public static Size getSize(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        int index = fileName.contains(".") ? fileName.lastIndexOf(".") : fileName.length();
        fileName = fileName.substring(0, index);
        String[] ss = fileName.split("_");
        if (ss.length <= 2) {
            return null;
        }
        // "a_800_1600_1200.jpg" gives width 800 and height 1200*800/1600 = 600. If max is not
        // above zero or large does not exceed it, the width is large and the height is kept.
        int max = NumberUtils.toInt(ss[ss.length - 3]);
        int large = NumberUtils.toInt(ss[ss.length - 2]);
        int height = NumberUtils.toInt(ss[ss.length - 1]);

        int width;
        if (max > 0 && large > max) {
            width = max;
            height = height * max / large;
        } else {
            width = large;
        }
        FileLog.d("getSize : " + width + " x " + height);
        return new Size(width, height);
    }
}
