/*
 * Holds the service UUIDs and local name read from BLE advertising data; the constructor stores
 * both as given and the getters return them unchanged.
 */
package com.clj.fastble.utils;

import java.util.List;
import java.util.UUID;

/**
 * 广播数据解析结果
 */
public class BleAdvertisedData {
    private List<UUID> mUuids;
    private String mName;

    public BleAdvertisedData(List<UUID> uuids, String name) {
        mUuids = uuids;
        mName = name;
    }

    public List<UUID> getUuids() {
        return mUuids;
    }

    public String getName() {
        return mName;
    }
}
