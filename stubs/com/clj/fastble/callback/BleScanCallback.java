// Stand-in for the FastBle library, written for this app: receives the events of a BLE scan.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    /** Every advertisement received, repeats included. */
    public void onLeScan(BleDevice bleDevice) {
    }

    /** A device seen for the first time during this scan. */
    public abstract void onScanning(BleDevice bleDevice);

    /** The scan ended; each device found is in the list once. */
    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
