package com.solrolin.reposeours;

import android.os.Looper;

import com.clj.fastble.BleManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrolin.framework.FrameworkApplication;
import com.solrolin.framework.HttpUtil;
import com.solrolin.framework.LogcatHelper;
import com.solrolin.framework.UpdateUtil;
import com.solrolin.reposeours.bluetooth.BluetoothActivity;
import com.solrolin.reposeours.bluetooth.comm.ObserverManager;
import com.solrolin.reposeours.fragment.WifiFragment;
import com.solrolin.reposeours.ui.MainActivity;
import com.solrolin.reposeours.util.SPUtils;
import com.solrolin.reposeours.util.Utils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import repose.controller.ControllerStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a fresh app's static state, the controller stand-in, waiting for the app's threads. */
public final class TestSupport {
    private static ControllerStandIn controller;

    /** Robolectric keeps the app's classes between tests: clear the state a new process would not have. */
    public static void resetApp() throws Exception {
        if (controller != null) {
            controller.stop();
            controller = null;
        }
        field(SPUtils.class, "sp").set(null, null);
        field(HttpUtil.class, "instance").set(null, null);
        UpdateUtil.instance = null;
        field(LogcatHelper.class, "INSTANCE").set(null, null);
        FrameworkApplication<?> app = (FrameworkApplication<?>) RuntimeEnvironment.getApplication();
        ImageLoader.getInstance().destroy();
        app.initImageLoader(app.getCacheName());
        field(BluetoothActivity.class, "mDeviceAdapter").set(null, null);
        BluetoothActivity.bleDeviceConn = null;
        BluetoothActivity.BluetoothGattService_send = null;
        BluetoothActivity.BluetoothGattService_notify = null;
        BluetoothActivity.openBleNotify = false;
        WifiFragment.setCurMode(WifiFragment.getCurMode_ble());
        ((List<?>) field(ObserverManager.class, "observers").get(ObserverManager.getInstance())).clear();
        ((Map<?, ?>) field(BleManager.class, "connections").get(BleManager.getInstance())).clear();
        field(BleManager.class, "scan").set(BleManager.getInstance(), null);
        Utils.controllerHost = "127.0.0.1";
        Utils.controllerPort = Integer.getInteger("repose.port", 50);
        field(MainActivity.class, "hud").set(null, null);
    }

    /** MainActivity as the launcher's intent starts it. */
    public static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The controller stand-in on a free loopback port, the app pointed at it, until the next resetApp. */
    public static ControllerStandIn controller(double... speeds) throws Exception {
        controller = new ControllerStandIn(0, speeds.length == 0 ? null : speeds).start();
        Utils.controllerPort = controller.getPort();
        return controller;
    }

    /** Runs the main looper until condition holds; the app's threads and timers post to it. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
