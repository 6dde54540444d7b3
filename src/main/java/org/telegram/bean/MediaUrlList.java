package org.telegram.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The uploaded photos of a moment, sent as JSON {"media_urls":[{"raw","big","middle","small"}]}:
 * one item per photo, each size's path as the upload address answered it.
 */
public class MediaUrlList {

    public List<MediaUrlItem> media_urls = new ArrayList<>();

    public static class MediaUrlItem {
        public String raw;
        public String big;
        public String middle;
        public String small;
    }
}
