// Stand-in for Alibaba's push SDK (not served by any registry): there is no push server here;
// register answers through its callback, with a device id once the SDK is initialised.
package com.alibaba.sdk.android.push;

import android.content.Context;

import java.util.UUID;

public class CloudPushService {
    private String deviceId;

    public void init(Context context) {
        deviceId = UUID.randomUUID().toString().replace("-", "");
    }

    public void register(Context context, CommonCallback callback) {
        if (deviceId == null)
            callback.onFailed("NOT_INITIALIZED", "PushServiceFactory.init was not called");
        else
            callback.onSuccess(deviceId);
    }
}
