package com.solrolin.reposeours;

import com.clj.fastble.utils.BleAdvertisedData;
import com.clj.fastble.utils.BleUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** BleUtil.parseAdertisedData reads the UUIDs and the name from advertising data. */
public class BleUtilTest {

    private static final UUID C010 = UUID.fromString("0000c010-0000-1000-8000-008032345533");

    /** 16-bit and 128-bit UUID lists and the complete local name; other fields are skipped. */
    @Test
    public void readsUuidsAndName() {
        // 35 bytes: 3 for flags, 6 for two 16-bit UUIDs, 18 for one 128-bit UUID and 8 for the
        // name.
        ByteBuffer data = ByteBuffer.allocate(35).order(ByteOrder.LITTLE_ENDIAN);
        // Each field is a length, a type and data; the length counts the type byte but not itself.
        data.put(new byte[]{2, 0x01, 0x06});
        // 16-bit UUIDs are little-endian, so e0 ff reads as 0xffe0, expanded on the Bluetooth base
        // UUID.
        data.put(new byte[]{5, 0x03, (byte) 0xe0, (byte) 0xff, (byte) 0xe5, (byte) 0xff});
        // A 128-bit UUID is sent lowest byte first, so the low half goes before the high half.
        data.put(new byte[]{17, 0x07}).putLong(C010.getLeastSignificantBits()).putLong(C010.getMostSignificantBits());
        data.put(new byte[]{7, 0x09, 'R', 'e', 'p', 'o', 's', 'e'});

        BleAdvertisedData parsed = BleUtil.parseAdertisedData(data.array());
        assertEquals(Arrays.asList(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb"), C010), parsed.getUuids());
        assertEquals("Repose", parsed.getName());
    }

    /** A zero length (padding), a field longer than the data, or no data end the parse with what was read. */
    @Test
    public void paddingTruncationAndNoDataEndTheParse() {
        // The zero length after the first field ends the parse, so the later name is never read.
        BleAdvertisedData padded = BleUtil.parseAdertisedData(new byte[]{3, 0x02, (byte) 0xe0, (byte) 0xff, 0, 0, 3, 0x09, 'A', 'B'});
        assertEquals(Collections.singletonList(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")), padded.getUuids());
        assertNull(padded.getName());

        // Length 9 claims more bytes than remain, so the name field is dropped.
        BleAdvertisedData truncated = BleUtil.parseAdertisedData(new byte[]{2, 0x01, 0x06, 9, 0x09, 'A', 'B'});
        assertEquals(Collections.emptyList(), truncated.getUuids());
        assertNull(truncated.getName());

        BleAdvertisedData none = BleUtil.parseAdertisedData(null);
        assertEquals(Collections.emptyList(), none.getUuids());
        assertNull(none.getName());
    }
}
