// Stand-in for Alibaba's push SDK (not served by any registry): the Xiaomi channel works only on
// Xiaomi phones, so here registering it is a no-op.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class MiPushRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
