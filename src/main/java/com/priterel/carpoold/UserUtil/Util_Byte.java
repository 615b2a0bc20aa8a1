package com.priterel.carpoold.UserUtil;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class Util_Byte {
    private static final int LOG_MAX = 256;

    /** Reads 4 bytes at off as an int, big- or little-endian, each byte taken unsigned. */
    public static int byteToInt32(byte[] b, int off, boolean isBigEndian) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = isBigEndian ? (3 - i) * 8 : i * 8;
            value |= (b[off + i] & 0xFF) << shift;
        }
        return value;
    }

    /** Logs the first len bytes of buf as hex, at most LOG_MAX of them. */
    public static void LogToHexString(String tag, byte[] buf, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.min(len, LOG_MAX); i++) {
            sb.append(String.format("%02X ", buf[i]));
        }
        if (len > LOG_MAX) sb.append("... (").append(len).append(" bytes)");
        Log.d(tag, sb.toString());
    }

    public static String byteToString(byte[] b, int off, int len, String charset) {
        try {
            return new String(b, off, len, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
