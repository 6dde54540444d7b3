// Stand-in for the ByteDance ad SDK in this project, written from its callers: the SDK is never
// initialised here, so no ad is shown.
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {

    public static boolean isInitSuccess() {
        return false;
    }
}
