/*
 * Formats to two decimals, for example 672.0 becomes "672.00".
 */
package com.fruit1956.core.util;

import java.util.Locale;

public class NumberUtil {

    // 金额保留两位小数
    public static String formatMoney(double money) {
        return String.format(Locale.CHINA, "%.2f", money);
    }
}
