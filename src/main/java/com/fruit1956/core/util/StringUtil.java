/*
 * Hashes UTF-8 text with MD5 into a lowercase hex string.
 */
package com.fruit1956.core.util;

import java.security.MessageDigest;

public class StringUtil {

    // 小写十六进制的md5
    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            // %02x prints a signed byte as two digits, e.g. -1 as "ff", so the result is always 32
            // characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            // The platform always provides MD5 and UTF-8, so the checked exceptions are wrapped as
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
