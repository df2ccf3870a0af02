/*
 * Concatenates two byte arrays into a new one, first then second; for example, lengths 8 and 5
 * give 13.
 */
package com.hg.fruitstar.ws.util;

public class BytesUtil {

    // 合并两个字节数组
    public static byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }
}
