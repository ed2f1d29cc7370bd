/*
 * Drives the control tab of MainActivity: the bar and valve edit dialogs, the section toggle, Save
 * into a named mood, and Apply over WiFi or BLE. setUp leaves every test on the English control
 * tab. open clicks an edit icon and returns the newest dialog, and confirm fills its fields and
 * reports the toast the confirm click raised, where null means the values were accepted. The WiFi
 * tests read frames from the ControllerStandIn that TestSupport.controller provides, and the BLE
 * tests connect through TestSupport.connectRepose and inject replies through the GATT callback in
 * reply.
 */
package com.solrolin.reposeours;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.view.View;
import android.widget.EditText;

import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.exception.BleException;
import com.solrolin.reposeours.bean.ControlBean;
import com.solrolin.reposeours.bluetooth.BluetoothActivity;
import com.solrolin.reposeours.ui.MainActivity;
import com.solrolin.reposeours.util.CrcUtil;
import com.solrolin.reposeours.util.Utils;
import com.solrolin.reposeours.view.CustomProgressBar;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import repose.controller.ControllerStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The control screen's edit dialogs, Save and Apply. */
@RunWith(RobolectricTestRunner.class)
public class ControlFragmentTest {

    private MainActivity main;
    private ControllerStandIn controller;

    @Before
    public void setUp() throws Exception {
        // Switches to English first, then opens the control tab, idling the looper so the fragment
        // is in place before any test clicks its views.
        TestSupport.resetApp();
        main = TestSupport.startMain();
        main.findViewById(R.id.tv_en).performClick();
        main.findViewById(R.id.control_ll).performClick();
        shadowOf(main.getMainLooper()).idle();
    }

    /**
     * Relies on the edit icon showing its dialog during the click, so the latest dialog is the one
     * it opened.
     */
    private Dialog open(int icon) {
        main.findViewById(icon).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String confirm(Dialog dialog, String... values) {
        // One value means the single-field valve dialog (et_num); two mean the bar dialog's min
        // then max, so confirm(d, "204", "496") puts 204 in etMin and 496 in etMax.
        int[] fields = values.length == 1 ? new int[]{R.id.et_num} : new int[]{R.id.etMin, R.id.etMax};
        for (int i = 0; i < values.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        }
        // Clearing toasts first makes a null result mean this click raised none, which the tests
        // read as acceptance.
        ShadowToast.reset();
        dialog.findViewById(R.id.btnConfirm).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Returns the texts shown under the view with that id, in the order StartApp.texts gives them.
     */
    private List<String> shown(int id) {
        return StartApp.texts(main.findViewById(id));
    }

    /**
     * Builds the frame Apply should send for the values set in the WiFi test: a 36-byte payload
     * with a 16-byte block at its start and zeros after it, then setParamCRC's checksum, then a
     * '#' terminator.
     */
    private static byte[] curveFrame() {
        byte[] payload = new byte[36];
        byte[] set = {0, (byte) 0xc8, 0, 0x64, 0x0a, 0, 0, (byte) 0xc8, 0, (byte) 0xc8, 0, 0, 0, (byte) 0xc8, 0, (byte) 0xc8};
        System.arraycopy(set, 0, payload, 0, set.length);
        return CrcUtil.concatAll(CrcUtil.setParamCRC(payload), new byte[]{'#'});
    }

    private static String reply(BluetoothGatt gatt, int ack) {
        // Clears old toasts so waitFor waits for the one this reply causes.
        ShadowToast.reset();
        // Delivers a four-byte notification on the first characteristic of the notify service, as
        // if the device had sent it; the last byte is the ack the tests vary.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt,
                BluetoothActivity.BluetoothGattService_notify.getCharacteristics().get(0), new byte[]{0x2a, 0, 0, (byte) ack});
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The bar dialog and the valve dialog set the bars; a section closes and opens. */
    @Test
    public void editsBarsAndValveAnglesAndTogglesSections() {
        Dialog dialog = open(R.id.ivBianJi1);
        // 204 and 496 round to the nearest 10, giving 200 and 500, shown after the "SETTING1" and
        // "Edit" labels.
        assertNull(confirm(dialog, "204", "496"));
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("SETTING1", "Edit", "200", "500"), shown(R.id.ll_accelerate).subList(0, 4));

        dialog = open(R.id.img_et_no1);
        // 42 rounds to the nearest 5, so the bar reads 40.
        assertNull(confirm(dialog, "42"));
        assertFalse(dialog.isShowing());
        assertEquals(40, ((CustomProgressBar) main.findViewById(R.id.bar_accelerate1_1)).getNum());

        // The first click hides the section and the second shows it again.
        main.findViewById(R.id.iv_open_accelerate).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.ll_accelerate).getVisibility());
        main.findViewById(R.id.iv_open_accelerate).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_accelerate).getVisibility());
    }

    /** The bar dialog refuses an empty value, min above max and max over 1000, after rounding to 10. */
    @Test
    public void barDialogRefusesEmptyMinAboveMaxAndMaxOver1000() {
        Dialog dialog = open(R.id.ivBianJi1);
        // Each refused value leaves the dialog open for the next attempt; 516 over 514 is min
        // above max, and 1005 rounds to 1010, past 1000.
        assertEquals("please input max and min", confirm(dialog, "", "500"));
        assertEquals("please input current value", confirm(dialog, "516", "514"));
        assertEquals("please input current max value", confirm(dialog, "0", "1005"));
        assertTrue(dialog.isShowing());
        // 514 rounds to 510 and 1004 to 1000, which is allowed.
        assertNull(confirm(dialog, "514", "1004"));
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("510", "1000"), shown(R.id.bar_accelerate1));
    }

    /** Later bars start at the previous bar's max, and their min may not fall below it. */
    @Test
    public void laterBarsStartAtThePreviousMax() {
        // Bar 1's max of 500 also becomes the start shown on bars 2 and 3.
        confirm(open(R.id.ivBianJi1), "200", "500");
        assertEquals(Arrays.asList("500"), shown(R.id.bar_accelerate2));
        assertEquals(Arrays.asList("500"), shown(R.id.bar_accelerate3));

        Dialog dialog = open(R.id.ivBianJi2);
        assertTrue(StartApp.texts(dialog.getWindow().getDecorView()).contains("Min(500)"));
        // 494 rounds to 490, below bar 1's max of 500, so it is refused; 496 rounds to 500 and
        // passes.
        assertEquals("please input current min value", confirm(dialog, "494", "700"));
        assertNull(confirm(dialog, "496", "700"));
        // Bar 2's new max of 700 carries on to bar 3, whose dialog then shows Min(700).
        assertEquals(Arrays.asList("700"), shown(R.id.bar_accelerate3));
        assertTrue(StartApp.texts(open(R.id.ivBianJi3).getWindow().getDecorView()).contains("Min(700)"));
    }

    /** The valve dialog refuses an empty value and one outside 0-90, and rounds to 5. */
    @Test
    public void valveDialogRefusesEmptyOrOutOfRangeAndRoundsToFive() {
        Dialog dialog = open(R.id.img_et_no2);
        assertEquals("Please enter the value correctly", confirm(dialog, ""));
        // Both 91 and -1 fall outside 0-90 and keep the dialog open.
        assertEquals("Please enter a value within 0 ~ 90", confirm(dialog, "91"));
        assertEquals("Please enter a value within 0 ~ 90", confirm(dialog, "-1"));
        assertTrue(dialog.isShowing());
        // 88 rounds to 90, the top of the range.
        assertNull(confirm(dialog, "88"));
        assertEquals(90, ((CustomProgressBar) main.findViewById(R.id.bar_accelerate2_1)).getNum());
    }

    /** Save keeps the current values as the mood picked in the save dialog. */
    @Test
    public void saveStoresTheValuesAsThePickedMood() throws Exception {
        confirm(open(R.id.ivBianJi1), "200", "500");
        main.findViewById(R.id.ll_save).performClick();
        shadowOf(main.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(StartApp.texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("MOOD - 1", "MOOD - 2")));
        // Picks the second mood before the dialog's save button is pressed, so the values go under
        // "MOOD - 2".
        dialog.findViewById(R.id.save_Custom_ode_2).performClick();
        dialog.findViewById(R.id.ll_save).performClick();
        shadowOf(main.getMainLooper()).idle();

        assertEquals("Save success", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // The mood is stored serialized under its name; the first mood was never written, so its
        // key holds nothing.
        ControlBean mood = Utils.deSerialization(Utils.getObject(main, "MOOD - 2"));
        assertArrayEquals(new int[]{5000, 2000, 0, 0, 5000, 5000, 0, 0, 5000, 5000, 0, 0}, mood.getAccelerate());
        assertNull(Utils.getObject(main, "MOOD - 1"));
    }

    /** Without BLE, Apply sends the curve frame with its CRC over WiFi, two-digit and one-digit values padded. */
    @Test
    public void applyWithoutBleSendsTheCurveFrameOverWifi() throws Exception {
        controller = TestSupport.controller();
        // The values 10/20 and 10 give the two-digit and one-digit cases that the frame pads.
        confirm(open(R.id.ivBianJi1), "10", "20");
        confirm(open(R.id.img_et_no1), "10");
        main.findViewById(R.id.ll_apply).performClick();
        // Waits for exactly one frame and a toast, since both arrive after the click returns.
        TestSupport.waitFor(() -> controller.getFrames().size() == 1 && ShadowToast.getTextOfLatestToast() != null);
        assertArrayEquals(curveFrame(), controller.getFrames().get(0));
        assertEquals("submit successfully", ShadowToast.getTextOfLatestToast());
    }

    /** Over WiFi with no controller answering, Apply stops polling for the reply once the send fails. */
    @Test
    public void applyOverWifiStopsPollingWhenTheSendFails() throws Exception {
        TestSupport.controller().stop();
        TestSupport.timersEnd(() -> main.findViewById(R.id.ll_apply).performClick());
    }

    /** With a device connected, Apply enables notify, writes the curve and toasts the reply. */
    @Test
    public void applyOverBleWritesTheCurveAndToastsTheReply() {
        // Connecting first makes Apply take the BLE path instead of WiFi.
        BluetoothGatt gatt = TestSupport.connectRepose();
        confirm(open(R.id.ivBianJi1), "200", "500");
        main.findViewById(R.id.ll_apply).performClick();
        TestSupport.waitFor(() -> shadowOf(gatt).getLatestWrittenBytes() != null);
        // Apply turns on notify before it writes, so the reply can come back.
        assertTrue(BluetoothActivity.openBleNotify);
        byte[] expected = {0, 24, 0x13, (byte) 0x88, 0x07, (byte) 0xd0, 0, 0, 0, 0, 0x13, (byte) 0x88, 0x13, (byte) 0x88,
                0, 0, 0, 0, 0x13, (byte) 0x88, 0x13, (byte) 0x88, 0, 0, 0, 0};
        assertArrayEquals(expected, shadowOf(gatt).getLatestWrittenBytes());
        // An ack byte of 0x01 gives the success toast.
        assertEquals("success", reply(gatt, 0x01));
    }

    /** A BLE reply whose 4th byte is 0x02-0x04 toasts failure, 0x00/0x01 success. */
    @Test
    public void bleReplyFailureBytesAgainstSuccessBytes() {
        BluetoothGatt gatt = TestSupport.connectRepose();
        // Waits for the write so replies arrive after Apply has set up notify.
        main.findViewById(R.id.ll_apply).performClick();
        TestSupport.waitFor(() -> shadowOf(gatt).getLatestWrittenBytes() != null);
        // Each of 0x02, 0x03 and 0x04 gives "fail"; 0x00 then gives "success".
        for (int ack : new int[]{0x02, 0x03, 0x04}) {
            assertEquals("fail", reply(gatt, ack));
        }
        assertEquals("success", reply(gatt, 0x00));
    }

    /** bleSendMsg hands the write's outcome to its caller's callback. */
    @Test
    public void bleSendTellsTheCallerItsWrite() {
        TestSupport.connectRepose();
        // A one-element array lets the anonymous callback hand back the bytes, because a captured
        // local must be effectively final.
        byte[][] told = new byte[1][];
        MainActivity.bleSendMsg(new byte[]{1, 2}, new BleWriteCallback() {
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                told[0] = justWrite;
            }

            public void onWriteFailure(BleException exception) {
            }
        });
        // The write completes after bleSendMsg returns, so the test polls until the callback has
        // run.
        TestSupport.waitFor(() -> told[0] != null);
        assertArrayEquals(new byte[]{1, 2}, told[0]);
    }
}
