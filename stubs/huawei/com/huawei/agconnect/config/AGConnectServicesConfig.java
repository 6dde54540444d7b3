// Stand-in for Huawei AGConnect in this project, written from its callers: there is no
// AGConnect configuration here, so no key has a value.
package com.huawei.agconnect.config;

import android.content.Context;

public class AGConnectServicesConfig {

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig();
    }

    public String getString(String path) {
        return null;
    }
}
