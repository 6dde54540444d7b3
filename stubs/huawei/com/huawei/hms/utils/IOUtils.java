// Stand-in for Huawei HMS in this project, written from its callers: closes a stream, ignoring
// the error.
package com.huawei.hms.utils;

import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    public static void closeQuietly(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }
}
