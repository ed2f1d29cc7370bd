/*
 * Checks MainActivity's WiFi screen under Robolectric: the language switch and its effect on other
 * screens, switching between BLE and WiFi mode with a confirmation, the credentials and
 * initialisation frames sent to a ControllerStandIn, and forgetting the current network. Each test
 * starts from resetApp and a new MainActivity. click and answer idle the main looper after every
 * action, so the UI work it posts is done before the asserts.
 */
package com.solrolin.reposeours;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrolin.reposeours.bluetooth.BluetoothActivity;
import com.solrolin.reposeours.fragment.WifiFragment;
import com.solrolin.reposeours.ui.MainActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import repose.controller.ControllerStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The WiFi screen's language, mode, credentials, close connection and initialisation. */
@RunWith(RobolectricTestRunner.class)
public class WifiScreenTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        main = TestSupport.startMain();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // waitFor(() -> true) only idles the main looper once.
        TestSupport.waitFor(() -> true);
    }

    /**
     * Presses one button of the newest AlertDialog, such as DialogInterface.BUTTON_POSITIVE.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        TestSupport.waitFor(() -> true);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void languageSwitchesThisScreenTheBottomBarAndTheOtherScreens() {
        // Chinese also relabels the bottom bar.
        click(R.id.tv_cn);
        assertEquals("控制", text(R.id.control_tv));
        assertEquals("联系我们", text(R.id.person_tv));
        assertEquals("时间", text(R.id.speed_tv));
        click(R.id.tv_en);
        assertEquals("WIFI MODE", text(R.id.tvWifi));
        assertEquals("BLE SETTINGS", text(R.id.btn_skip));
        assertEquals("BLE Not connected", text(R.id.tvBleStatus));
        assertEquals("CONTROL", text(R.id.control_tv));
        assertEquals("CONTACT US", text(R.id.person_tv));
        assertEquals("TIMER", text(R.id.speed_tv));
        click(R.id.control_ll);
        assertEquals("APPLY", text(R.id.tv_apply));
        // Choosing Chinese on the WiFi screen also changes the control screen opened earlier,
        // whose apply label then reads empty.
        click(R.id.wifi_ll);
        click(R.id.tv_cn);
        click(R.id.control_ll);
        assertEquals("", text(R.id.tv_apply));
    }

    /** Confirming is needed only when the other mode is active. */
    @Test
    public void modeSwitchAsksToConfirmAndWifiModeDropsBluetooth() {
        click(R.id.tv_en);
        // A connected BLE device, so switching to WiFi has a Bluetooth connection to drop.
        TestSupport.connectRepose();
        click(R.id.tvWifi);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to disconnect the current Bluetooth connection and switch to WiFi mode?",
                shadowOf(confirm).getMessage());
        // Cancelling keeps BLE mode.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(WifiFragment.getCurMode_ble(), WifiFragment.getCurMode());

        click(R.id.tvWifi);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The disconnect is waited for until bleDeviceConn is cleared, not read at once.
        TestSupport.waitFor(() -> BluetoothActivity.bleDeviceConn == null);
        assertEquals(WifiFragment.getCurMode_wifi(), WifiFragment.getCurMode());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_wifi).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_ble).getVisibility());
        assertEquals("BLE Not connected", text(R.id.tvBleStatus));

        // Going back to BLE also asks, since WiFi mode is now active.
        click(R.id.tvBle);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(WifiFragment.getCurMode_ble(), WifiFragment.getCurMode());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_ble).getVisibility());

        // no mode active: no question
        WifiFragment.setCurMode(WifiFragment.getCurMode_null());
        // Reset, so an earlier dialog in this test is not taken for one shown by the next click.
        ShadowAlertDialog.reset();
        click(R.id.tvWifi);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(WifiFragment.getCurMode_wifi(), WifiFragment.getCurMode());
    }

    /** The credentials frame, and the dialog's refusals. */
    @Test
    public void wifiDialogSendsTheCredentialsFrameAndRefusesEmptyOrShortPasswords() throws Exception {
        // Started before any click, so the credentials frame goes to this controller's port.
        ControllerStandIn controller = TestSupport.controller();
        click(R.id.tv_en);
        click(R.id.tv_set_connection);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("container");
        View view = dialog.getView();
        // Both fields are still empty here.
        view.findViewById(R.id.btn_true).performClick();
        assertEquals("帐号或密码不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) view.findViewById(R.id.et_name)).setText("Repose");
        ((EditText) view.findViewById(R.id.et_password)).setText("1234567");
        view.findViewById(R.id.btn_true).performClick();
        assertEquals("密码不能小于八位", ShadowToast.getTextOfLatestToast());
        // A seven-character password is refused, and the dialog stays showing.
        assertTrue(dialog.isVisible());

        ((EditText) view.findViewById(R.id.et_password)).setText("12345678");
        view.findViewById(R.id.btn_true).performClick();
        // A valid pair sends exactly one frame.
        assertEquals("Please reconnect to WIFI", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> controller.getFrames().size() == 1);
        // The name and password appear as plain ASCII bytes, each set between 0x22 bytes, and the
        // whole frame is compared byte for byte.
        assertArrayEquals(new byte[]{0x2a, 0x13, 0x22, 'R', 'e', 'p', 'o', 's', 'e', 0x22,
                '1', '2', '3', '4', '5', '6', '7', '8', 0x22, (byte) 0xb6, 0x23}, controller.getFrames().get(0));
        // isAdded is false: the fragment was removed, not just hidden.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void closeConnectionForgetsTheCurrentNetwork() {
        WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A network is added, enabled and reported as the current connection, so the screen has
        // one to forget.
        int id = wifi.addNetwork(new WifiConfiguration());
        wifi.enableNetwork(id, true);
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setNetworkId(id).build());
        click(R.id.tv_en);
        click(R.id.tv_close_the_connection);
        assertFalse(shadowOf(wifi).isNetworkEnabled(id));
        assertEquals("Closed connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemInitialisationSendsTheInitFrame() throws Exception {
        ControllerStandIn controller = TestSupport.controller();
        click(R.id.tv_system_initialization);
        TestSupport.waitFor(() -> controller.getFrames().size() == 1);
        // Compared as printed signed bytes, so each 0xff byte shows as -1.
        assertEquals("[42, -1, -1, 35]", Arrays.toString(controller.getFrames().get(0)));
    }
}
