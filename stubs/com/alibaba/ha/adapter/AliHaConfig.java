// Stand-in for Alibaba's monitoring SDK (not served by any registry): the configuration that
// YApplication fills from its resources.
package com.alibaba.ha.adapter;

import android.app.Application;
import android.content.Context;

public class AliHaConfig {
    public String appKey;
    public String appVersion;
    public String appSecret;
    public String channel;
    public String userNick;
    public Application application;
    public Context context;
    public Boolean isAliyunos;
    public String rsaPublicKey;
}
