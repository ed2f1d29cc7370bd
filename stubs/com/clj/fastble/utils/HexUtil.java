// Stand-in for the FastBle library, written for this app: formats bytes as hex text.
package com.clj.fastble.utils;

public class HexUtil {

    /** Lower-case hex of the bytes, separated by a space when addSpace; "" for null or no bytes. */
    public static String formatHexString(byte[] data, boolean addSpace) {
        // FastBle returns null here, not "".
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (byte b : data) {
                if (addSpace && sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(String.format("%02x", b & 0xff));
            }
        }
        return sb.toString();
    }
}
