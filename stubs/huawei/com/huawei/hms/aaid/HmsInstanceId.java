// Stand-in for Huawei HMS push in this project, written from its callers: there are no Huawei
// Mobile Services here, so push gives no token.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        return null;
    }
}
