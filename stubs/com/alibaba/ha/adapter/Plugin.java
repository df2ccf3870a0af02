// Stand-in for Alibaba's monitoring SDK (not served by any registry): its plugins.
package com.alibaba.ha.adapter;

public enum Plugin {
    crashreporter, apm, tlog
}
