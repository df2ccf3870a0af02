// Stand-in for Alibaba's push SDK (not served by any registry): the OPPO channel works only on
// OPPO phones, so here registering it is a no-op.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
    }
}
