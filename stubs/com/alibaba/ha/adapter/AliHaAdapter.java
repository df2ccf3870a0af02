// Stand-in for Alibaba's monitoring SDK (not served by any registry): it reports to no cloud,
// it only keeps the plugins added and logs the start.
package com.alibaba.ha.adapter;

import android.util.Log;

import java.util.EnumSet;
import java.util.Set;

public class AliHaAdapter {
    private static final AliHaAdapter instance = new AliHaAdapter();
    private final Set<Plugin> plugins = EnumSet.noneOf(Plugin.class);

    public static AliHaAdapter getInstance() {
        return instance;
    }

    public void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    public void start(AliHaConfig config) {
        Log.i("AliHaAdapter", "started " + config.appKey + " " + config.appVersion + " with " + plugins);
    }
}
