// Stand-in for the FastBle library, written for this app: scans for BLE devices, connects to them and
// writes / subscribes to their GATT characteristics through android.bluetooth. Every callback to the
// app is delivered on the main thread. It makes no retries and has no timeouts: their settings are accepted and unused.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleRssiCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BleManager {
    /** How long a scan runs before it ends by itself. */
    public static final long SCAN_TIME_MILLIS = 10000;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final BleManager INSTANCE = new BleManager();

    private Application context;
    private Scan scan;
    /** Devices whose services have been discovered, by MAC. */
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
    }

    /**
     * The flag is ignored here; in FastBle it switches the library's own logging on or off.
     */
    public BleManager enableLog(boolean enable) {
        return this;
    }

    public BleManager setReConnectCount(int count, long intervalMillis) {
        return this;
    }

    public BleManager setConnectOverTime(long millis) {
        return this;
    }

    public BleManager setOperateTimeout(int millis) {
        return this;
    }

    // ---- scanning

    public synchronized void scan(final BleScanCallback callback) {
        // A null callback is not checked here, whereas FastBle throws IllegalArgumentException at
        // once.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null || scan != null) {
            post(() -> callback.onScanStarted(false));
            return;
        }
        Scan s = new Scan(scanner, callback);
        scan = s;
        post(() -> callback.onScanStarted(true));
        try {
            scanner.startScan(s);
        } catch (RuntimeException e) { // e.g. no scan permission: the scan ends at once
            endScan(s);
            return;
        }
        s.handler.postDelayed(s.timeout, SCAN_TIME_MILLIS);
    }

    public synchronized void cancelScan() {
        endScan(scan);
    }

    private synchronized void endScan(Scan s) {
        if (s == null || s != scan) {
            return;
        }
        scan = null;
        s.handler.removeCallbacks(s.timeout);
        try {
            s.scanner.stopScan(s);
        } catch (RuntimeException ignored) {
        }
        s.handler.post(() -> {
            s.finished = true;
            s.callback.onScanFinished(new ArrayList<>(s.found.values()));
        });
    }

    private class Scan extends ScanCallback {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable timeout = () -> endScan(this);
        final BluetoothLeScanner scanner;
        final BleScanCallback callback;
        // Only touched on the main thread.
        final Map<String, BleDevice> found = new LinkedHashMap<>();
        boolean finished;

        Scan(BluetoothLeScanner scanner, BleScanCallback callback) {
            this.scanner = scanner;
            this.callback = callback;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            final BleDevice device = new BleDevice(result.getDevice(), result.getRssi());
            handler.post(() -> {
                if (finished) {
                    return;
                }
                callback.onLeScan(device);
                if (!found.containsKey(device.getMac())) {
                    found.put(device.getMac(), device);
                    callback.onScanning(device);
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            endScan(this);
        }
    }

    // ---- connections

    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        post(callback::onStartConnect);
        Connection c = new Connection(bleDevice, callback);
        // The system picks the transport here, whereas FastBle passes TRANSPORT_LE on Android 6
        // and later.
        BluetoothGatt gatt = bleDevice.getDevice().connectGatt(context, false, c);
        if (gatt == null) {
            c.fail(null, error("connectGatt refused"));
        }
        return gatt;
    }

    public boolean isConnected(BleDevice bleDevice) {
        // True only once services have been discovered, going by this stub's own map, whereas
        // FastBle asks BluetoothManager for the GATT connection state.
        return connection(bleDevice) != null;
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        for (Connection c : connections.values()) {
            list.add(c.device);
        }
        return list;
    }

    public BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        Connection c = connection(bleDevice);
        return c == null ? null : c.gatt;
    }

    public void disconnect(BleDevice bleDevice) {
        Connection c = connection(bleDevice);
        if (c != null) {
            c.activeDisconnect = true;
            c.gatt.disconnect();
        }
    }

    public void disconnectAllDevice() {
        for (Connection c : connections.values()) {
            disconnect(c.device);
        }
    }

    // ---- operations on a connected device

    public void write(BleDevice bleDevice, String serviceUuid, String characteristicUuid, byte[] data,
                      final BleWriteCallback callback) {
        final Connection c = connection(bleDevice);
        final BluetoothGattCharacteristic ch = characteristic(c, serviceUuid, characteristicUuid);
        if (ch == null) {
            post(() -> callback.onWriteFailure(error(c == null ? "device not connected" : "characteristic not found")));
            return;
        }
        // Only one write is pending per connection, so a second write made before the first is
        // answered takes over its callback; FastBle keeps its write callbacks per characteristic.
        c.pendingWrite = callback;
        c.written = data;
        // The data goes out in a single write, and onWriteSuccess later reports it as 1 of 1;
        // FastBle by default splits data longer than 20 bytes into packets and reports each one.
        ch.setValue(data);
        if (!c.gatt.writeCharacteristic(ch) && c.pendingWrite == callback) {
            c.pendingWrite = null;
            post(() -> callback.onWriteFailure(error("writeCharacteristic refused")));
        }
    }

    public void notify(BleDevice bleDevice, String serviceUuid, String characteristicUuid,
                       final BleNotifyCallback callback) {
        final Connection c = connection(bleDevice);
        final BluetoothGattCharacteristic ch = characteristic(c, serviceUuid, characteristicUuid);
        if (ch == null || !c.gatt.setCharacteristicNotification(ch, true)) {
            String why = c == null ? "device not connected" : ch == null ? "characteristic not found"
                    : "setCharacteristicNotification refused";
            post(() -> callback.onNotifyFailure(error(why)));
            return;
        }
        c.notifiers.put(ch.getUuid(), callback);
        BluetoothGattDescriptor config = ch.getDescriptor(CLIENT_CONFIG);
        // With no client configuration descriptor this stub reports success, whereas FastBle
        // reports onNotifyFailure.
        if (config == null) {
            post(callback::onNotifySuccess);
            return;
        }
        c.pendingNotify = callback;
        config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!c.gatt.writeDescriptor(config) && c.pendingNotify == callback) {
            c.pendingNotify = null;
            c.notifiers.remove(ch.getUuid(), callback);
            post(() -> callback.onNotifyFailure(error("writeDescriptor refused")));
        }
    }

    public void readRssi(BleDevice bleDevice, final BleRssiCallback callback) {
        Connection c = connection(bleDevice);
        if (c == null) {
            post(() -> callback.onRssiFailure(error("device not connected")));
            return;
        }
        c.pendingRssi = callback;
        if (!c.gatt.readRemoteRssi() && c.pendingRssi == callback) {
            c.pendingRssi = null;
            post(() -> callback.onRssiFailure(error("readRemoteRssi refused")));
        }
    }

    public void setMtu(BleDevice bleDevice, int mtu, final BleMtuChangedCallback callback) {
        Connection c = connection(bleDevice);
        if (c == null) {
            post(() -> callback.onSetMTUFailure(error("device not connected")));
            return;
        }
        c.pendingMtu = callback;
        // The MTU is passed on unchecked, whereas FastBle rejects values above 512 or below 23
        // with onSetMTUFailure before asking.
        if (!c.gatt.requestMtu(mtu) && c.pendingMtu == callback) {
            c.pendingMtu = null;
            post(() -> callback.onSetMTUFailure(error("requestMtu refused")));
        }
    }

    // ---- helpers

    private Connection connection(BleDevice bleDevice) {
        return bleDevice == null ? null : connections.get(bleDevice.getMac());
    }

    private static BluetoothGattCharacteristic characteristic(Connection c, String serviceUuid, String characteristicUuid) {
        BluetoothGattService service = c == null ? null : c.gatt.getService(UUID.fromString(serviceUuid));
        return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static BleException error(String description) {
        return new BleException(BleException.ERROR_CODE_OTHER, description);
    }

    private static BleException gattError(int status) {
        return new BleException(BleException.ERROR_CODE_GATT, "gatt status " + status);
    }

    /** One per connectGatt: follows the connection and answers the pending operations. */
    private class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifiers = new ConcurrentHashMap<>();
        volatile BluetoothGatt gatt;
        volatile boolean connected, closed, activeDisconnect;
        volatile BleWriteCallback pendingWrite;
        volatile byte[] written;
        volatile BleNotifyCallback pendingNotify;
        volatile BleRssiCallback pendingRssi;
        volatile BleMtuChangedCallback pendingMtu;

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void fail(BluetoothGatt gatt, final BleException e) {
            closed = true;
            if (gatt != null) {
                gatt.close();
            }
            post(() -> callback.onConnectFail(device, e));
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, int newState) {
            if (closed) {
                return;
            }
            this.gatt = gatt;
            if (connected) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    closed = true;
                    connections.remove(device.getMac(), this);
                    gatt.close();
                    final boolean active = activeDisconnect;
                    post(() -> callback.onDisConnected(active, device, gatt, status));
                }
            } else if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                if (!gatt.discoverServices()) {
                    fail(gatt, error("discoverServices refused"));
                }
            } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                fail(gatt, status != BluetoothGatt.GATT_SUCCESS ? gattError(status) : error("disconnected while connecting"));
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            if (closed || connected) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(gatt, gattError(status));
                return;
            }
            this.gatt = gatt;
            connected = true;
            connections.put(device.getMac(), this);
            post(() -> callback.onConnectSuccess(device, gatt, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, final int status) {
            final BleWriteCallback cb = pendingWrite;
            final byte[] data = written;
            pendingWrite = null;
            if (cb == null) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                post(() -> cb.onWriteSuccess(1, 1, data));
            } else {
                post(() -> cb.onWriteFailure(gattError(status)));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
            final BleNotifyCallback cb = pendingNotify;
            if (cb == null || !CLIENT_CONFIG.equals(descriptor.getUuid())) {
                return;
            }
            pendingNotify = null;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                post(cb::onNotifySuccess);
            } else {
                notifiers.remove(descriptor.getCharacteristic().getUuid(), cb);
                post(() -> cb.onNotifyFailure(gattError(status)));
            }
        }

        @Override // Android 13 and later
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch, final byte[] value) {
            final BleNotifyCallback cb = notifiers.get(ch.getUuid());
            if (cb != null) {
                post(() -> cb.onCharacteristicChanged(value));
            }
        }

        @Override // before Android 13
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
            byte[] value = ch.getValue();
            onCharacteristicChanged(gatt, ch, value == null ? new byte[0] : value.clone());
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, final int rssi, final int status) {
            final BleRssiCallback cb = pendingRssi;
            pendingRssi = null;
            if (cb == null) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                post(() -> cb.onRssiSuccess(rssi));
            } else {
                post(() -> cb.onRssiFailure(gattError(status)));
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, final int mtu, final int status) {
            final BleMtuChangedCallback cb = pendingMtu;
            pendingMtu = null;
            if (cb == null) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                post(() -> cb.onMtuChanged(mtu));
            } else {
                post(() -> cb.onSetMTUFailure(gattError(status)));
            }
        }
    }
}
