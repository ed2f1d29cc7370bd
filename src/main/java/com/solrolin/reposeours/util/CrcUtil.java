/*
 * Byte-array helpers that build frames with a CRC appended.
 */
package com.solrolin.reposeours.util;

public class CrcUtil {

    /**
     * 拼接多个字节数组
     */
    public static byte[] concatAll(byte[] first, byte[]... rest) {
        int length = first.length;
        for (byte[] array : rest) {
            length += array.length;
        }
        // The sizes are summed first, so one exact allocation is enough: with lengths 2, then 3
        // and 1, the result has 6 bytes and the rest arrays go at offsets 2 and 5.
        byte[] result = new byte[length];
        System.arraycopy(first, 0, result, 0, first.length);
        int offset = first.length;
        for (byte[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * 在数据后追加CRC-16/MODBUS校验，低字节在前
     */
    public static byte[] setParamCRC(byte[] buf) {
        // The CRC starts at 0xFFFF and stays within 16 bits, because it is only XORed with 16-bit
        // values and shifted right.
        int crc = 0xFFFF;
        for (byte b : buf) {
            // The mask stops a negative byte from sign-extending: without it, (byte) 0xE0 would be
            // -32 and would set the upper bits.
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                if ((crc & 1) != 0) {
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    crc >>= 1;
                }
            }
        }
        // A CRC of 0x1234 appends 0x34 and then 0x12.
        return concatAll(buf, new byte[]{(byte) (crc & 0xFF), (byte) (crc >> 8)});
    }
}
