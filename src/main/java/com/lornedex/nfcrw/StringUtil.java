package com.lornedex.nfcrw;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * true only for a non-empty string of hex digits (0-9, a-f, A-F)
     */
    public static boolean IsHex(String str) {
        return str.matches("[0-9a-fA-F]+");
    }

    /**
     * 16进制字符串转成字节，每两个字符一个字节，如 "00FF" 转成 {0x00, (byte) 0xFF}
     */
    public static byte[] hexStr2Bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
