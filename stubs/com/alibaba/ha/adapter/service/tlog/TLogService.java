// Stand-in for Alibaba's monitoring SDK (not served by any registry): remote logs go to android.util.Log.
package com.alibaba.ha.adapter.service.tlog;

import android.util.Log;

public class TLogService {
    public static void logd(String module, String tag, String msg) {
        Log.d(tag, module + ": " + msg);
    }

    public static void loge(String module, String tag, String msg) {
        Log.e(tag, module + ": " + msg);
    }
}
