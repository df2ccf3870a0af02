// Stand-in for Alibaba's push SDK (not served by any registry): hands out the one push service.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static final CloudPushService service = new CloudPushService();

    public static void init(Context context) {
        service.init(context);
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
