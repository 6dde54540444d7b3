// Stand-in for ExoPlayer's Log in this project (Maven Central does not serve ExoPlayer), written
// from its callers: writes to the Android log.
package com.google.android.exoplayer2.util;

public final class Log {

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
