/*
 * A callback for a BLE device that has disconnected.
 */
package com.solrolin.reposeours.bluetooth.comm;

import com.clj.fastble.data.BleDevice;

public interface Observer {

    void disConnected(BleDevice bleDevice);
}
