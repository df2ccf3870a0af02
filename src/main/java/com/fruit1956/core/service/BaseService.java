/*
 * Base for services run only through startService: onBind returns null, so a bindService call gets
 * no binder.
 */
package com.fruit1956.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 以startService启动的服务的基类，不提供绑定
 */
public abstract class BaseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
