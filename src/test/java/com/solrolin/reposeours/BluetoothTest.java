/*
 * Drives the BLE screens through Robolectric shadows of the adapter, the LE scanner, the devices
 * and the GATT, and checks what the user sees and what is written. Each test starts from
 * TestSupport.resetApp and a fresh MainActivity with Bluetooth on, fine location granted and GPS
 * enabled, so a scan can start. Tests that need one of these off switch it off themselves.
 */
package com.solrolin.reposeours;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.solrolin.reposeours.bluetooth.BluetoothActivity;
import com.solrolin.reposeours.bluetooth.BluetoothDetailActivity;
import com.solrolin.reposeours.fragment.WifiFragment;
import com.solrolin.reposeours.ui.MainActivity;
import com.solrolin.reposeours.util.ACache;
import com.solrolin.reposeours.util.SendMsgThread;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanning, connecting, disconnecting, device details and the BLE writes. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    /**
     * Three distinct device addresses.
     */
    private static final String MAC = "00:11:22:33:44:55";
    private static final String OTHER = "00:11:22:33:44:66";
    private static final String THIRD = "00:11:22:33:44:77";

    private static final String NOTIFY = "0000ffe0-0000-1000-8000-00805f9b34fb";
    private static final String SEND = "0000ffe5-0000-1000-8000-00805f9b34fb";
    private static final String C010 = "0000c010-0000-1000-8000-008032345533";

    private MainActivity main;
    private BluetoothGatt gatt;
    /**
     * Index 0 holds the notify service, 1 the send service and 2 the c010 service; the tests pick
     * partial devices by these indices.
     */
    private final BluetoothGattService[] repose = {TestSupport.service(NOTIFY, "0000ffe4-0000-1000-8000-00805f9b34fb"),
            TestSupport.service(SEND, "0000ffe9-0000-1000-8000-00805f9b34fb"), TestSupport.service(C010, "00000001-0000-1000-8000-008023456789")};

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        main = TestSupport.startMain();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private BluetoothActivity openBluetooth(boolean english) {
        if (english) {
            // Tapping tv_en switches to English; without it the labels stay Chinese, as
            // scanListsFoundDevicesUntilStopped expects.
            main.findViewById(R.id.tv_en).performClick();
        }
        main.findViewById(R.id.btn_skip).performClick();
        // BluetoothActivity is built from the intent that the skip button started.
        return Robolectric.buildActivity(BluetoothActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static BluetoothDevice advertise(String mac, String name) {
        // The name is set on the shadow device that the scan result refers to.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // Every advertised device reports RSSI -60 and a null scan record, which is why rows show
        // "-60".
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, null, -60, 0));
        return device;
    }

    private static List<String> rows(BluetoothActivity bt) {
        ListView list = (ListView) bt.findViewById(R.id.list_device);
        // ListView creates no rows under Robolectric until populateItems is called.
        shadowOf(list).populateItems();
        return StartApp.texts(list);
    }

    /**
     * Reads the value of the service's first characteristic; it stays null until something writes
     * to it.
     */
    private static byte[] written(BluetoothGattService service) {
        return service.getCharacteristics().get(0).getValue();
    }

    private static boolean shown(BluetoothActivity bt, int id) {
        return bt.findViewById(id).isShown();
    }

    private static String text(BluetoothActivity bt, int id) {
        return ((TextView) bt.findViewById(id)).getText().toString();
    }

    /**
     * Leaves a fully connected Repose device with its GATT saved in the gatt field for later
     * disconnects and write checks.
     */
    private BluetoothActivity scanAndConnect() {
        BluetoothDevice device = advertise(MAC, "Repose");
        BluetoothActivity bt = openBluetooth(true);
        bt.findViewById(R.id.rl_scan).performClick();
        // Waits for the device to be listed before connecting, as a user would.
        TestSupport.waitFor(() -> rows(bt).size() > 0);
        gatt = TestSupport.connect(bt, device, repose);
        TestSupport.waitFor(() -> shown(bt, R.id.ll_connect));
        return bt;
    }

    /** BLE SETTINGS, Start lists the devices found (Chinese mode), Stop ends the scan. */
    @Test
    public void scanListsFoundDevicesUntilStopped() {
        advertise(MAC, "Repose");
        BluetoothActivity bt = openBluetooth(false);
        // The label is still Chinese because openBluetooth(false) skips the language tap.
        assertEquals("开始扫描", text(bt, R.id.tv_scan));
        bt.findViewById(R.id.rl_scan).performClick();
        TestSupport.waitFor(() -> rows(bt).size() > 0);
        assertEquals("停止扫描", text(bt, R.id.tv_scan));
        // Each row gives name, MAC, RSSI and the button label.
        assertEquals(Arrays.asList("Repose", MAC, "-60", "Connect"), rows(bt));

        // A second tap on the same control stops the scan.
        bt.findViewById(R.id.rl_scan).performClick();
        TestSupport.waitFor(() -> text(bt, R.id.tv_scan).equals("开始扫描"));
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
    }

    /** The last-connected device (LAST_MAC) is listed first and marked, each device once. */
    @Test
    public void lastConnectedDeviceListedFirstAndEachDeviceOnce() {
        BluetoothDevice other = advertise(OTHER, "Other");
        // LAST_MAC is stored before the screen opens, so the screen can read it when it starts.
        ACache.get(main).put("LAST_MAC", MAC);
        BluetoothActivity bt = openBluetooth(true);
        bt.findViewById(R.id.rl_scan).performClick();
        TestSupport.waitFor(() -> rows(bt).size() > 0);
        BluetoothDevice last = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(last).setName("Repose");
        // Results go straight to every registered callback: MAC arrives for the first time with
        // -50, and OTHER arrives again with -70.
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(last, null, -50, 0));
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(other, null, -70, 0));
        }
        // Nine texts means five for the marked MAC row and four for OTHER.
        TestSupport.waitFor(() -> rows(bt).size() >= 9);
        // OTHER keeps its first RSSI of -60 in a single row, so the repeated result added nothing.
        assertEquals(Arrays.asList("Repose", MAC, "-50", "Last connected", "Connect", "Other", OTHER, "-60", "Connect"), rows(bt));
    }

    /** Start with Bluetooth off says so; with GPS off it asks to turn GPS on instead of scanning. */
    @Test
    public void startRefusesWithBluetoothOffAndAsksForGps() {
        BluetoothActivity bt = openBluetooth(true);
        // Bluetooth is turned off after the screen opens, so only the tap on Start sees it off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        bt.findViewById(R.id.rl_scan).performClick();
        assertEquals("please open the ble", ShadowToast.getTextOfLatestToast());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) bt.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        bt.findViewById(R.id.rl_scan).performClick();
        // The GPS prompt is posted, so the looper is idled before the dialog is read.
        shadowOf(bt.getMainLooper()).idle();
        assertEquals(bt.getString(R.string.gpsNotifyMsg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The label stays at Start, which shows that no scan began.
        assertEquals("Start Scanning", text(bt, R.id.tv_scan));
    }

    /** Connecting shows the connected row, stores LAST_MAC and sets BLE mode. */
    @Test
    public void connectShowsTheDeviceAndStoresIt() {
        // The mode is cleared first so that the switch to BLE mode can be seen.
        WifiFragment.setCurMode(WifiFragment.getCurMode_null());
        BluetoothActivity bt = scanAndConnect();
        assertEquals(Arrays.asList("Repose", MAC, "-60"), Arrays.asList(text(bt, R.id.tv_name), text(bt, R.id.tv_mac), text(bt, R.id.tv_rssi)));
        assertEquals(MAC, ACache.get(bt).getAsString("LAST_MAC"));
        assertEquals(WifiFragment.getCurMode_ble(), WifiFragment.getCurMode());
        // Once connected, the device shows in the connected row and the scan list is empty.
        assertTrue(rows(bt).isEmpty());
    }

    /** A device without both Repose services is refused, whatever the device before it had. */
    @Test
    public void deviceWithoutReposeServicesIsRefused() {
        // sendOnly offers the send and c010 services but no notify service; notifyOnly offers
        // notify and c010 but no send.
        BluetoothDevice sendOnly = advertise(OTHER, "Other");
        BluetoothDevice notifyOnly = advertise(THIRD, "Third");
        BluetoothActivity bt = scanAndConnect();
        // A full Repose device is connected and then dropped first, so the refusal must not depend
        // on the previous device.
        bt.findViewById(R.id.tv_disconnect).performClick();
        TestSupport.waitFor(() -> "Disconnected".equals(ShadowToast.getTextOfLatestToast()));
        for (BluetoothDevice device : new BluetoothDevice[]{sendOnly, notifyOnly}) {
            // The toast record is reset so that the wait below can only match this attempt's
            // toast.
            ShadowToast.reset();
            TestSupport.connect(bt, device, device == sendOnly ? repose[1] : repose[0], repose[2]);
            TestSupport.waitFor(() -> "fail,not Repose Device".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(shown(bt, R.id.ll_connect));
            assertEquals(null, BluetoothActivity.bleDeviceConn);
        }
        // The refused devices leave LAST_MAC and the mode as the earlier disconnect left them.
        assertEquals(MAC, ACache.get(bt).getAsString("LAST_MAC"));
        assertEquals(WifiFragment.getCurMode_null(), WifiFragment.getCurMode());
    }

    /** With one device connected, connecting another asks to disconnect first. */
    @Test
    public void secondDeviceAsksToDisconnectFirst() {
        BluetoothDevice other = advertise(OTHER, "Other");
        BluetoothActivity bt = scanAndConnect();
        // OTHER is tapped while MAC is still connected.
        TestSupport.clickConnect(bt, OTHER);
        assertEquals("Please disconnect first", ShadowToast.getTextOfLatestToast());
        // No GATT was opened to OTHER.
        assertTrue(shadowOf(other).getBluetoothGatts().isEmpty());
    }

    /** Disconnect clears the row, lists the device first as last-connected, drops the mode, says so; observers are not told. */
    @Test
    public void disconnectClearsTheRowAndListsTheDeviceAsLast() {
        BluetoothActivity bt = scanAndConnect();
        // The details screen is opened first so that the test can check it survives a user
        // disconnect.
        bt.findViewById(R.id.rl_detail).performClick();
        BluetoothDetailActivity detail = Robolectric.buildActivity(BluetoothDetailActivity.class,
                shadowOf(bt).getNextStartedActivity()).setup().get();
        bt.findViewById(R.id.tv_disconnect).performClick();
        TestSupport.waitFor(() -> "Disconnected".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shown(bt, R.id.ll_connect));
        // The dropped device comes back listed first, with the last-connected mark.
        assertEquals(Arrays.asList("Repose", MAC, "-60", "Last connected", "Connect"), rows(bt));
        assertEquals(WifiFragment.getCurMode_null(), WifiFragment.getCurMode());
        // The details stay open, which shows that a user disconnect does not notify the observers.
        assertFalse(detail.isFinishing());
    }

    /** The connected row opens the device's details, which close when the connection drops. */
    @Test
    public void detailsShowTheDeviceAndCloseWhenItDrops() {
        BluetoothActivity bt = scanAndConnect();
        bt.findViewById(R.id.rl_detail).performClick();
        BluetoothDetailActivity detail = Robolectric.buildActivity(BluetoothDetailActivity.class,
                shadowOf(bt).getNextStartedActivity()).setup().get();
        // The service list rows are created before the screen's texts are read.
        shadowOf((ListView) detail.findViewById(R.id.list_service)).populateItems();
        List<String> texts = StartApp.texts(detail.getWindow().getDecorView());
        assertEquals(Arrays.asList("Repose", MAC), texts.subList(0, 2));
        // The UUIDs are compared as a set because their order is not checked.
        assertEquals(new HashSet<>(Arrays.asList(NOTIFY, SEND, C010)), new HashSet<>(texts.subList(2, texts.size())));

        // The drop comes from the GATT side, unlike the user disconnect in the test above.
        shadowOf(gatt).notifyDisconnection(MAC);
        TestSupport.waitFor(detail::isFinishing);
        // A dropped link gives this toast and clears both the connected row and bleDeviceConn.
        assertEquals("Connection lost", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(bt, R.id.ll_connect));
        assertEquals(null, BluetoothActivity.bleDeviceConn);
    }

    /** bleSendUpdateNameMsg writes the rename command to the connected device's send characteristic. */
    @Test
    public void renameIsWrittenToTheConnectedDevice() {
        scanAndConnect();
        MainActivity.bleSendUpdateNameMsg("Bike");
        TestSupport.waitFor(() -> shadowOf(gatt).getLatestWrittenBytes() != null);
        byte[] command = {1, 0, 4, 0, 'B', 'i', 'k', 'e', 0, 0};
        // The same bytes must appear as the GATT's last write and as the send characteristic's
        // value.
        assertArrayEquals(command, shadowOf(gatt).getLatestWrittenBytes());
        assertArrayEquals(command, written(repose[1]));
    }

    /** SendMsgThread.sendMsgByBle writes its frame to the connected device's c010 characteristic. */
    @Test
    public void sendMsgByBleWritesTheFrame() {
        scanAndConnect();
        byte[] frame = {0x2a, 0x05, 0x01, 0x23};
        new SendMsgThread(frame, main, main).sendMsgByBle();
        TestSupport.waitFor(() -> shadowOf(gatt).getLatestWrittenBytes() != null);
        assertArrayEquals(frame, shadowOf(gatt).getLatestWrittenBytes());
        assertArrayEquals(frame, written(repose[2]));
        // The send characteristic was never written, so the frame went only to c010.
        assertEquals(null, written(repose[1]));
    }
}
