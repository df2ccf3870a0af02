/*
 * Produces raw ESC/POS command bytes for a receipt printer. Each method returns a small array that
 * the caller concatenates with BytesUtil and sends in order. Settings such as alignment, bold and
 * size stay in force on the printer until changed or reset by init_printer. rightPad lays out
 * fixed-width text columns for those commands.
 */
package com.hg.fruitstar.ws.util;

import java.io.UnsupportedEncodingException;

/**
 * ESC/POS打印指令
 */
public class ESCUtil {

    private static final byte ESC = 0x1B;
    private static final byte FS = 0x1C;
    private static final byte GS = 0x1D;
    private static final byte LF = 0x0A;

    // 初始化打印机 ESC @
    public static byte[] init_printer() {
        return new byte[]{ESC, '@'};
    }

    // 进入双字节模式 FS &
    public static byte[] singleByteOff() {
        return new byte[]{FS, '&'};
    }

    // 选择字符编码 FS C n，商米上0xFF为UTF-8
    public static byte[] setCodeSystem(byte charset) {
        return new byte[]{FS, 'C', charset};
    }

    public static byte[] alignLeft() {
        return new byte[]{ESC, 'a', 0};
    }

    public static byte[] alignCenter() {
        return new byte[]{ESC, 'a', 1};
    }

    public static byte[] boldOn() {
        return new byte[]{ESC, 'E', 1};
    }

    public static byte[] boldOff() {
        return new byte[]{ESC, 'E', 0};
    }

    // 字体倍数 GS ! n，1为正常大小，2为宽高各放大一倍
    public static byte[] fontSizeSetBig(int num) {
        // n holds width in the high nibble and height in the low one, each stored as factor minus
        // one; (num - 1) * 0x11 sets both, so 2 gives 0x11 and 1 gives 0x00.
        return new byte[]{GS, '!', (byte) ((num - 1) * 0x11)};
    }

    // 走纸lineNum行
    public static byte[] nextLine(int lineNum) {
        // A lineNum of 0 gives an empty array; a negative one throws NegativeArraySizeException.
        byte[] result = new byte[lineNum];
        for (int i = 0; i < lineNum; i++)
            result[i] = LF;
        return result;
    }

    // 二维码 GS ( k：模块大小、纠错等级、存储数据、打印
    public static byte[] getPrintQRCode(String code, int modulesize, int errorlevel) throws UnsupportedEncodingException {
        byte[] data = code.getBytes("utf-8");
        // len also counts the three bytes that follow pH ahead of the data, so 20 data bytes give
        // 23, sent as low byte then high byte.
        int len = data.length + 3;
        // errorlevel is added to 48 and modulesize is sent as is, each as a single byte.
        byte[] head = {GS, '(', 'k', 3, 0, 49, 67, (byte) modulesize,
                GS, '(', 'k', 3, 0, 49, 69, (byte) (48 + errorlevel),
                GS, '(', 'k', (byte) (len & 0xFF), (byte) (len >> 8), 49, 80, 48};
        byte[] print = {GS, '(', 'k', 3, 0, 49, 81, 48};
        // Order matters: size and level setup, then the stored data, then the print command.
        return BytesUtil.byteMerger(BytesUtil.byteMerger(head, data), print);
    }

    // 补空格到width列，中文字符占两列
    public static String rightPad(String text, int width) {
        StringBuilder sb = new StringBuilder(text);
        int columns = 0;
        for (char c : text.toCharArray())
            columns += c < 0x80 ? 1 : 2;
        for (; columns < width; columns++)
            sb.append(' ');
        return sb.toString();
    }
}
