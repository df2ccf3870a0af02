// Stand-in for Alibaba's push SDK (not served by any registry): the vivo channel works only on
// vivo phones, so here registering it is a no-op.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class VivoRegister {
    public static void register(Context context) {
    }
}
