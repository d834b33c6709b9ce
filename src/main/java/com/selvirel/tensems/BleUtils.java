package com.selvirel.tensems;

/**
 * Bluetooth helpers for the logs.
 */
public class BleUtils {

    /**
     * Bytes as space-separated upper-case hex pairs: {0x03, 0x00, 0x64, 0x67} gives "03 00 64 67".
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
