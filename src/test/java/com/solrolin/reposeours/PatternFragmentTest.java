/*
 * Drives MainActivity's model screen under Robolectric and checks both what it shows and the
 * frames a ControllerStandIn on loopback receives. setUp clears static app state, starts the
 * controller before the activity and switches to English, so the toast texts compared below are
 * the English ones. The helpers open the model tab and save a mood through the control tab's edit
 * and save dialogs. Radio marks are read by the drawable resource each mark was created from.
 * Frames are awaited by their count, so each test checks the app's sends in the order they
 * arrived.
 */
package com.solrolin.reposeours;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.solrolin.reposeours.ui.MainActivity;
import com.solrolin.reposeours.util.CrcUtil;
import com.solrolin.reposeours.util.Utils;
import com.solrolin.reposeours.view.CustomProgressBar;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The model screen's modes, moods and valve angle. */
@RunWith(RobolectricTestRunner.class)
public class PatternFragmentTest {

    /**
     * The five radio marks that assertMarks checks; any mark not passed to it must show the hollow
     * drawable.
     */
    private static final int[] MARKS = {R.id.iv_sports, R.id.iv_motor_mode, R.id.iv_sports_add, R.id.iv_Custom_ode_1,
            R.id.iv_Custom_ode_2};

    private MainActivity main;
    /**
     * Collects the frames the app sends; TestSupport.resetApp stops it before the next test.
     */
    private ControllerStandIn controller;

    @Before
    public void setUp() throws Exception {
        // Must come first: Robolectric reuses the JVM, so static state left by the previous test
        // has to be cleared before the controller and activity start.
        TestSupport.resetApp();
        // Started before the activity, so Utils.controllerPort already holds this controller's
        // port before any screen sends.
        controller = TestSupport.controller();
        main = TestSupport.startMain();
        main.findViewById(R.id.tv_en).performClick();
    }

    private void showModel() {
        main.findViewById(R.id.pattern_ll).performClick();
        // Runs what the click posted to the main looper, so the model screen's views are in place
        // before the test looks them up.
        shadowOf(main.getMainLooper()).idle();
    }

    /**
     * Saves a mood the way a user would: on the control tab it sets the first entry's min and max
     * to 200 and 500, confirms, then saves into the slot given by mood, e.g.
     * R.id.save_Custom_ode_1, which the delete test finds stored under "MOOD - 1".
     */
    private void saveMood(int mood) {
        main.findViewById(R.id.control_ll).performClick();
        shadowOf(main.getMainLooper()).idle();
        main.findViewById(R.id.ivBianJi1).performClick();
        // The edit dialog is picked up as the newest dialog, so nothing may open another dialog
        // between the click and this lookup.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etMin)).setText("200");
        ((EditText) edit.findViewById(R.id.etMax)).setText("500");
        edit.findViewById(R.id.btnConfirm).performClick();
        // Opens the save dialog; idling lets it show before getLatestDialog picks it up.
        main.findViewById(R.id.ll_save).performClick();
        shadowOf(main.getMainLooper()).idle();
        Dialog save = ShadowDialog.getLatestDialog();
        // Chooses the slot, then confirms with the ll_save found inside the dialog rather than the
        // screen's button of the same id.
        save.findViewById(mood).performClick();
        save.findViewById(R.id.ll_save).performClick();
        shadowOf(main.getMainLooper()).idle();
    }

    /**
     * Passes only when each mark in solid shows solid_radio and every other mark in MARKS shows
     * hollow_radio; e.g. assertMarks(R.id.iv_sports) needs iv_sports solid and the other four
     * hollow.
     */
    private void assertMarks(int... solid) {
        for (int mark : MARKS) {
            boolean on = false;
            for (int s : solid) {
                // An id in solid that is not in MARKS is never checked, because the loop runs over
                // MARKS.
                on |= s == mark;
            }
            // Compares the resource id that Robolectric's drawable shadow recorded when the
            // background was created, not the drawable itself.
            int drawable = shadowOf(main.findViewById(mark).getBackground()).getCreatedFromResId();
            assertEquals(on ? R.drawable.solid_radio : R.drawable.hollow_radio, drawable);
        }
    }

    /**
     * Waits until at least count frames have arrived, then returns the count-th one (1-based);
     * awaitFrame(2) is the second frame, whatever arrives after it.
     */
    private byte[] awaitFrame(int count) {
        TestSupport.waitFor(() -> controller.getFrames().size() >= count);
        return controller.getFrames().get(count - 1);
    }

    /**
     * The expected framing of a payload: CrcUtil.setParamCRC applied to it, then one '#' byte
     * appended.
     */
    private static byte[] frame(byte... payload) {
        return CrcUtil.concatAll(CrcUtil.setParamCRC(payload), new byte[]{'#'});
    }

    /**
     * Returns the toast raised by the confirm, or null when none was, because the toasts are reset
     * just before the click.
     */
    private String confirmValve(Dialog dialog, String value) {
        ((EditText) dialog.findViewById(R.id.et_num)).setText(value);
        ShadowToast.reset();
        dialog.findViewById(R.id.btnConfirm).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Each mode takes the radio mark and sends the mode frame. */
    @Test
    public void modesTakeTheRadioMarkAndSendTheModeFrame() {
        showModel();
        // The screen opens with iv_sports_add marked.
        assertMarks(R.id.iv_sports_add);
        // All three modes send this same four-byte frame, so only the marks tell them apart.
        byte[] modeFrame = {'*', (byte) 0xff, (byte) 0xff, '#'};
        main.findViewById(R.id.tv_Sports_mode).performClick();
        assertMarks(R.id.iv_sports);
        assertArrayEquals(modeFrame, awaitFrame(1));
        // A mode can be chosen by its mark as well as by its text.
        main.findViewById(R.id.iv_motor_mode).performClick();
        assertMarks(R.id.iv_motor_mode);
        assertArrayEquals(modeFrame, awaitFrame(2));
        main.findViewById(R.id.tv_Sports_add_mode).performClick();
        assertMarks(R.id.iv_sports_add);
        assertArrayEquals(modeFrame, awaitFrame(3));
    }

    /** In REPOSE mode MOOD - 1 sends the stored curve and takes the mark. */
    @Test
    public void moodSendsTheStoredCurveInReposeMode() {
        // Saved first, so MOOD - 1 has a stored curve to send.
        saveMood(R.id.save_Custom_ode_1);
        showModel();
        main.findViewById(R.id.tv_Custom_ode_1).performClick();
        // A 36-byte payload whose first 16 bytes come from set; the remaining 20 stay zero.
        byte[] payload = new byte[36];
        byte[] set = {0x13, (byte) 0x88, 0x07, (byte) 0xd0, 0, 0, 0x13, (byte) 0x88, 0x13, (byte) 0x88, 0, 0,
                0x13, (byte) 0x88, 0x13, (byte) 0x88};
        System.arraycopy(set, 0, payload, 0, set.length);
        assertArrayEquals(frame(payload), awaitFrame(1));
        // The success toast follows the controller's reply, so it is waited for rather than read
        // at once.
        TestSupport.waitFor(() -> "submit successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The mode's mark stays solid next to the mood's mark.
        assertMarks(R.id.iv_sports_add, R.id.iv_Custom_ode_1);
    }

    /** With the controller gone, MOOD - 1 stops polling for the reply once the send fails. */
    @Test
    public void moodStopsPollingWhenTheSendFails() throws Exception {
        saveMood(R.id.save_Custom_ode_1);
        showModel();
        // Stopped only after the screen is open, so the mood click's send fails.
        controller.stop();
        // Passes only if every Timer thread started by the click has ended within waitFor's time
        // limit.
        TestSupport.timersEnd(() -> main.findViewById(R.id.tv_Custom_ode_1).performClick());
    }

    /** Outside REPOSE mode the moods are refused. */
    @Test
    public void moodsOutsideReposeModeAreRefused() {
        showModel();
        main.findViewById(R.id.tv_Sports_mode).performClick();
        main.findViewById(R.id.tv_Custom_ode_1).performClick();
        assertEquals("Please select in REPOSE mode", ShadowToast.getTextOfLatestToast());
        // Reset, so the next assertion cannot pass on the first toast.
        ShadowToast.reset();
        main.findViewById(R.id.tv_Custom_ode_2).performClick();
        assertEquals("Please select in REPOSE mode", ShadowToast.getTextOfLatestToast());
        // Refused moods leave the current mode's mark unchanged.
        assertMarks(R.id.iv_sports);
    }

    /** A mood with none saved says so. */
    @Test
    public void moodWithNoneSavedSaysSo() {
        showModel();
        main.findViewById(R.id.tv_Custom_ode_2).performClick();
        // showedToast looks at every toast shown, not just the latest.
        assertTrue(ShadowToast.showedToast("No custom 1 or custom 2 data is saved"));
    }

    /** DELETE removes only its mood, and only after confirming. */
    @Test
    public void deleteRemovesTheMoodAfterConfirming() {
        saveMood(R.id.save_Custom_ode_1);
        saveMood(R.id.save_Custom_ode_2);
        showModel();
        main.findViewById(R.id.btn_delete_Custom_ode_2).performClick();
        shadowOf(main.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(StartApp.texts(dialog.getWindow().getDecorView()).contains("Confirm deletion？"));
        // Closing without confirming must leave MOOD - 2 stored.
        dialog.findViewById(R.id.btn_close).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNotNull(Utils.getObject(main, "MOOD - 2"));

        main.findViewById(R.id.btn_delete_Custom_ode_2).performClick();
        shadowOf(main.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals("Delete the success", ShadowToast.getTextOfLatestToast());
        assertNull(Utils.getObject(main, "MOOD - 2"));
        // Deleting one mood leaves the other in place.
        assertNotNull(Utils.getObject(main, "MOOD - 1"));

        main.findViewById(R.id.btn_delete_Custom_ode_1).performClick();
        shadowOf(main.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Checked without idling the looper, so this deletion must already have happened during
        // the confirm click.
        assertNull(Utils.getObject(main, "MOOD - 1"));
    }

    /** The valve dialog or a drag sets the angle and sends it. */
    @Test
    public void valveAngleDialogOrDragSetsAndSendsIt() {
        showModel();
        main.findViewById(R.id.img_et_no1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(StartApp.texts(dialog.getWindow().getDecorView()).contains("Valve angle"));
        // 42 is accepted with no toast, and the dialog closes.
        assertNull(confirmValve(dialog, "42"));
        assertFalse(dialog.isShowing());
        CustomProgressBar seekBar = main.findViewById(R.id.seek_bar);
        // The angle is rounded to a multiple of 5: 42 becomes 40.
        assertEquals(40, seekBar.getNum());
        // The payload is the single angle byte.
        assertArrayEquals(frame((byte) 40), awaitFrame(1));

        // The bar is drawn once onto an offscreen bitmap of its own size before any touch, so
        // geometry it works out while drawing is in place when the touches arrive.
        seekBar.draw(new Canvas(Bitmap.createBitmap(seekBar.getWidth(), seekBar.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        // Down, move and up, all at x = 130, y = 0, with one timestamp; after the up the bar reads
        // 50 and sends it.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 130, 0, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 130, 0, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 130, 0, 0));
        assertEquals(50, seekBar.getNum());
        assertArrayEquals(frame((byte) 50), awaitFrame(2));
    }

    /** The valve dialog refuses an empty value and one outside 0-90, and rounds to 5. */
    @Test
    public void valveAngleDialogRefusesEmptyOrOutOfRangeAndRoundsToFive() {
        showModel();
        main.findViewById(R.id.img_et_no1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each refusal returns its toast and leaves the dialog open for another try.
        assertEquals("Please enter the value correctly", confirmValve(dialog, ""));
        assertEquals("Please enter a value within 0 ~ 90", confirmValve(dialog, "91"));
        assertEquals("Please enter a value within 0 ~ 90", confirmValve(dialog, "-1"));
        assertTrue(dialog.isShowing());
        // 88 is accepted and rounds up to 90, the top of the range.
        assertNull(confirmValve(dialog, "88"));
        assertEquals(90, ((CustomProgressBar) main.findViewById(R.id.seek_bar)).getNum());
        assertArrayEquals(frame((byte) 90), awaitFrame(1));
    }
}
