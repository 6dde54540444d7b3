package org.telegram.messenger;

import android.net.Uri;

public class SendMessagesHelper {

    public static class SendingMediaInfo {
        public Uri uri;
        public String path;
    }
}
