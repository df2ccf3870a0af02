// Stand-in for Alibaba's push SDK (not served by any registry): the Huawei channel works only on
// Huawei phones, so here registering it is a no-op.
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
