/*
 * Creates one GoOutAction bound to serviceUrl at construction and hands that same instance out on
 * every getGoOutAction call.
 */
package com.fruit1956.core;

import android.content.Context;

import com.fruit1956.core.action.GoOutAction;

/**
 * 后台接口的入口，各业务接口由对应的Action提供
 */
public class ActionClient {

    private GoOutAction goOutAction;

    public ActionClient(Context context, String serviceUrl, String cloudStorageUrl) {
        goOutAction = new GoOutAction(serviceUrl);
    }

    public GoOutAction getGoOutAction() {
        return goOutAction;
    }
}
