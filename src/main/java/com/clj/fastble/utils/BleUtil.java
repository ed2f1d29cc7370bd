/*
 * Walks a BLE advertising payload as a run of length–type–data records, read little-endian through
 * a ByteBuffer. It gathers service UUIDs from the 16-bit and 128-bit list records and the complete
 * local name, and returns them together in one BleAdvertisedData. Other record types are skipped
 * by their length. Parsing stops quietly at a zero length or at a record that claims more bytes
 * than remain.
 */
package com.clj.fastble.utils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleUtil {

    private static final String TAG = BleUtil.class.getSimpleName();

    /**
     * 解析广播数据
     */
    public static BleAdvertisedData parseAdertisedData(byte[] advertisedData) {
        // The result is built even for a null or UUID-less payload, giving an empty list and a
        // null name.
        List<UUID> uuids = new ArrayList<UUID>();
        String name = null;

        if (null != advertisedData) {
            ByteBuffer buffer = ByteBuffer.wrap(advertisedData).order(ByteOrder.LITTLE_ENDIAN);
            // A record needs a length byte, a type byte and data, so the loop stops once two or
            // fewer bytes remain.
            while (buffer.remaining() > 2) {
                int length = buffer.get() & 0xFF;
                if (length == 0) {
                    break;
                }
                // The length counts the type byte plus the data, so it is checked against what is
                // left after the length byte itself.
                if (length > buffer.remaining()) {
                    break;
                }

                byte type = buffer.get();
                int dataLength = length - 1;
                switch (type) {
                    case 0x02: // Partial list of 16-bit UUIDs
                    case 0x03: // Complete list of 16-bit UUIDs
                        while (dataLength >= 2) {
                            // Each 16-bit value is widened into the Bluetooth base UUID; bytes
                            // 0x0D 0x18 read little-endian give 0x180D, so
                            // 0000180d-0000-1000-8000-00805f9b34fb.
                            UUID uuid = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", buffer.getShort()));
                            uuids.add(uuid);
                            dataLength -= 2;
                        }
                        // Skips a leftover odd byte so the next record starts at the right offset.
                        buffer.position(buffer.position() + dataLength);
                        break;

                    case 0x06: // Partial list of 128-bit UUIDs
                    case 0x07: // Complete list of 128-bit UUIDs
                        while (dataLength >= 16) {
                            // The 128-bit UUID is stored little-endian, so the low eight bytes
                            // come first.
                            long leastSigBits = buffer.getLong();
                            long mostSigBits = buffer.getLong();
                            UUID uuid = new UUID(mostSigBits, leastSigBits);
                            uuids.add(uuid);
                            dataLength -= 16;
                        }
                        buffer.position(buffer.position() + dataLength);
                        break;

                    case 0x09: // Complete local name
                        byte[] nameBytes = new byte[dataLength];
                        buffer.get(nameBytes);
                        try {
                            // A later name record overwrites an earlier one.
                            name = new String(nameBytes, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        buffer.position(buffer.position() + dataLength);
                        break;
                }
            }
        }

        return new BleAdvertisedData(uuids, name);
    }

}
