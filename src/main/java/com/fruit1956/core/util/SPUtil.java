/*
 * Reads a value of any stored type from the default SharedPreferences by looking it up in getAll,
 * so an absent key yields the default.
 */
package com.fruit1956.core.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class SPUtil {

    // 应用的SharedPreferences中的值，未保存时返回默认值
    public static Object get(Context context, String key, Object defaultObject) {
        Object value = PreferenceManager.getDefaultSharedPreferences(context).getAll().get(key);
        return value != null ? value : defaultObject;
    }
}
