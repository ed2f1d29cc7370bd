/*
 * Helpers the Robolectric tests share: resetting the app's static state, starting MainActivity,
 * running a ControllerStandIn for the app to send to, building a BLE device connected through
 * BluetoothActivity, and waiting on the app's background work. A test calls resetApp first, then
 * controller if it needs one, then startMain. resetApp also stops the controller the previous test
 * started, which one static field holds. waitFor runs the main looper in a loop, and that is how
 * results from the app's threads and timers reach the views.
 */
package com.solrolin.reposeours;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrolin.framework.FrameworkApplication;
import com.solrolin.framework.HttpUtil;
import com.solrolin.framework.LogcatHelper;
import com.solrolin.framework.UpdateUtil;
import com.solrolin.reposeours.bluetooth.BluetoothActivity;
import com.solrolin.reposeours.bluetooth.DeviceAdapter;
import com.solrolin.reposeours.bluetooth.comm.ObserverManager;
import com.solrolin.reposeours.fragment.WifiFragment;
import com.solrolin.reposeours.ui.MainActivity;
import com.solrolin.reposeours.util.SPUtils;
import com.solrolin.reposeours.util.Utils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import repose.controller.ControllerStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a fresh app's static state, the controller stand-in, waiting for the app's threads. */
public final class TestSupport {
    /**
     * The last controller started, so resetApp can stop it; only the latest is held, so a second
     * call to controller in one test replaces the first here without stopping it.
     */
    private static ControllerStandIn controller;

    /** Robolectric keeps the app's classes between tests: clear the state a new process would not have. */
    public static void resetApp() throws Exception {
        if (controller != null) {
            controller.stop();
            controller = null;
        }
        // Private singletons are cleared by reflection using their field names, so renaming any of
        // these fields makes every test fail in setUp.
        field(SPUtils.class, "sp").set(null, null);
        field(HttpUtil.class, "instance").set(null, null);
        UpdateUtil.instance = null;
        field(LogcatHelper.class, "INSTANCE").set(null, null);
        FrameworkApplication<?> app = (FrameworkApplication<?>) RuntimeEnvironment.getApplication();
        // The image loader is torn down and initialised again with the current application's cache
        // name.
        ImageLoader.getInstance().destroy();
        app.initImageLoader(app.getCacheName());
        field(BluetoothActivity.class, "mDeviceAdapter").set(null, null);
        BluetoothActivity.bleDeviceConn = null;
        BluetoothActivity.BluetoothGattService_send = null;
        BluetoothActivity.BluetoothGattService_notify = null;
        BluetoothActivity.openBleNotify = false;
        // Returns to BLE mode, the mode each test starts in.
        WifiFragment.setCurMode(WifiFragment.getCurMode_ble());
        ((List<?>) field(ObserverManager.class, "observers").get(ObserverManager.getInstance())).clear();
        ((Map<?, ?>) field(BleManager.class, "connections").get(BleManager.getInstance())).clear();
        field(BleManager.class, "scan").set(BleManager.getInstance(), null);
        // Loopback host; the port comes from the repose.port system property, or 50 when it is
        // unset, until controller replaces it.
        Utils.controllerHost = "127.0.0.1";
        Utils.controllerPort = Integer.getInteger("repose.port", 50);
        field(MainActivity.class, "hud").set(null, null);
    }

    /** MainActivity as the launcher's intent starts it. */
    public static MainActivity startMain() {
        // Robolectric's setup takes the activity through create, start, post-create, resume and
        // visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The controller stand-in on a free loopback port, the app pointed at it, until the next resetApp. */
    public static ControllerStandIn controller(double... speeds) throws Exception {
        controller = new ControllerStandIn(0, speeds.length == 0 ? null : speeds).start();
        Utils.controllerPort = controller.getPort();
        return controller;
    }

    /** A GATT service with one characteristic that can be written and can notify. */
    public static BluetoothGattService service(String uuid, String characteristic) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Each characteristic can be written and can notify, and no permissions are set.
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(characteristic),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        return service;
    }

    /** Clicks Connect on the row that shows mac. */
    public static void clickConnect(BluetoothActivity bt, String mac) {
        ListView list = (ListView) bt.findViewById(R.id.list_device);
        // Robolectric lays out the list's rows here; without it the list has no children for
        // getChildAt to return.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row whose MAC matches is clicked, not just the first one.
            if (((TextView) list.getChildAt(i).findViewById(R.id.txt_mac)).getText().equals(mac)) {
                list.getChildAt(i).findViewById(R.id.btn_connect).performClick();
            }
        }
    }

    /** Clicks the row's Connect and lets the device answer with services. */
    public static BluetoothGatt connect(BluetoothActivity bt, BluetoothDevice device, BluetoothGattService... services) {
        clickConnect(bt, device.getAddress());
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // The newest GATT, the one the Connect click just opened.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        for (BluetoothGattService service : services) {
            // Services are added before the connection is reported, so the app's discovery after
            // connecting finds them.
            shadowOf(gatt).addDiscoverableService(service);
        }
        shadowOf(gatt).notifyConnection(device.getAddress());
        return gatt;
    }

    /** A Repose device (ffe0 notify, ffe5 send) connected through BluetoothActivity's Connect button, so BleManager holds it. */
    public static BluetoothGatt connectRepose() {
        BluetoothActivity bt = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        ((DeviceAdapter) ((ListView) bt.findViewById(R.id.list_device)).getAdapter()).addDevice(new BleDevice(device, -40));
        BluetoothGattService notify = service("0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe4-0000-1000-8000-00805f9b34fb");
        BluetoothGatt gatt = connect(bt, device, notify,
                service("0000ffe5-0000-1000-8000-00805f9b34fb", "0000ffe9-0000-1000-8000-00805f9b34fb"));
        // Notification is allowed on the notify service's only characteristic before the wait
        // below.
        shadowOf(gatt).allowCharacteristicNotification(notify.getCharacteristics().get(0));
        // Returns only once BluetoothActivity has recorded the connection in bleDeviceConn.
        waitFor(() -> BluetoothActivity.bleDeviceConn != null);
        return gatt;
    }

    /** Runs the main looper until condition holds; the app's threads and timers post to it. */
    public static void waitFor(BooleanSupplier condition) {
        // A ten-second wall-clock limit; the condition is checked after each idle, so waitFor(()
        // -> true) just idles the looper once.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // 20 ms between rounds, so the app's other threads can run and post.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Runs action, then waits until the Timer threads it started have ended. */
    public static void timersEnd(Runnable action) {
        // A snapshot of the live threads, so Timer threads that were already running before action
        // are not waited on.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        action.run();
        // Matches the JDK's thread class that runs each java.util.Timer's tasks, by its name.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && t.getClass().getName().equals("java.util.TimerThread")));
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField finds only fields declared on type itself, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
