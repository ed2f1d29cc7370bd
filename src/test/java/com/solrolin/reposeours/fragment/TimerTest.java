/*
 * Tests MainActivity's TIMER tab (SpeedFragment) under Robolectric against a controller on a
 * loopback socket. Opening the tab sends a query frame. Confirm starts the fragment's
 * SendMsgThread, which reads report frames and posts its results to the main looper, where the
 * tabs lock and unlock and the speed text is set. The first two tests use ControllerStandIn with
 * three speeds; the last two serve hand-written replies from a ServerSocket, to drive the "AT"
 * path and the timing of the success toast.
 */
package com.solrolin.reposeours.fragment;

import android.view.View;
import android.widget.TextView;

import com.solrolin.reposeours.R;
import com.solrolin.reposeours.TestSupport;
import com.solrolin.reposeours.ui.MainActivity;
import com.solrolin.reposeours.util.CrcUtil;
import com.solrolin.reposeours.util.SendMsgThread;
import com.solrolin.reposeours.util.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import repose.controller.ControllerStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The TIMER tab against the controller's report frames. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {
    /**
     * The query frame: '*', the CRC framing of an empty payload, then '#'; it is expected on
     * opening the tab and again as the second frame after Confirm.
     */
    private static final byte[] QUERY = CrcUtil.concatAll(new byte[]{'*'}, CrcUtil.setParamCRC(new byte[0]), new byte[]{'#'});

    private ControllerStandIn controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    private static MainActivity openTimer() {
        MainActivity main = TestSupport.startMain();
        // speed_ll opens the TIMER tab.
        main.findViewById(R.id.speed_ll).performClick();
        shadowOf(main.getMainLooper()).idle();
        return main;
    }

    /**
     * Clicks Confirm and waits up to ten seconds for the SendMsgThread it started to end; whatever
     * it posted stays queued on the main looper until the caller idles it.
     */
    private static void measure(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.btn_confirm).performClick();
        ((SpeedFragment) main.getFragmentByTag(SpeedFragment.class.getName())).sendMsgThread.join(10000);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Opening queries the controller; Confirm locks the tabs while the reports come, then shows speed 1. */
    @Test
    public void confirmLocksTheTabsAndShowsTheFirstSpeed() throws Exception {
        // Three speeds, one for each row; after Confirm only row 1's is expected.
        controller = TestSupport.controller(12.5, 30.0, 4.5);
        MainActivity main = openTimer();
        TestSupport.waitFor(() -> controller.getFrames().size() == 1);
        assertArrayEquals(QUERY, controller.getFrames().get(0));

        View confirm = main.findViewById(R.id.btn_confirm);
        View control = main.findViewById(R.id.control_ll);
        measure(main);
        ShadowLooper looper = shadowOf(main.getMainLooper());
        // Runs posted tasks one at a time until the tabs lock, so the locked state is seen before
        // the later unlock task; a full idle would run both.
        while (control.isEnabled() && !looper.isIdle()) {
            looper.runOneTask();
        }
        assertFalse(control.isEnabled());
        assertFalse(confirm.isEnabled());
        assertTrue(ShadowToast.showedToast("请稍等.."));

        // Running the remaining tasks shows the speed and unlocks the tabs.
        looper.idle();
        assertEquals("12.5", text(main, R.id.tv_time1));
        assertTrue(control.isEnabled());
        assertTrue(confirm.isEnabled());
        assertTrue(ShadowToast.showedToast("成功"));
        assertArrayEquals(QUERY, controller.getFrames().get(1));
    }

    /** The second and third rows read their own speeds, report bytes over 0x7f and under 0x10 too. */
    @Test
    public void otherRowsShowTheirOwnSpeed() throws Exception {
        controller = TestSupport.controller(7.3, 25.6, 14.0);
        MainActivity main = openTimer();
        // Row 2 is chosen by its row layout, and row 3 below by its icon.
        main.findViewById(R.id.ll_time2).performClick();
        measure(main);
        shadowOf(main.getMainLooper()).idle();
        assertEquals("25.6", text(main, R.id.tv_time2));
        // Only the chosen row gets a speed; row 1 still reads 0.0.
        assertEquals("0.0", text(main, R.id.tv_time1));

        main.findViewById(R.id.iv_speed3).performClick();
        measure(main);
        shadowOf(main.getMainLooper()).idle();
        assertEquals("14.0", text(main, R.id.tv_time3));
        // Measuring row 3 sets row 2 back to 0.0.
        assertEquals("0.0", text(main, R.id.tv_time2));
    }

    /** A report starting "AT" ends the measurement: zeros, the tabs never locked. */
    @Test
    public void reportStartingAtShowsZeros() throws Exception {
        // "OK", then a report that begins with "AT" and ends with '#'.
        byte[] reply = {'O', 'K', 'A', 'T', 0, 0, 0, 0, 0x7d, 0, 0, 0, 0, 0, 0, '#'};
        // Backlog 5 on loopback, with port 0 for a free port; closing it at the end of the try
        // makes accept throw, which ends answer's loop.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread answering = new Thread(() -> answer(server, reply));
            // A daemon, so a thread still blocked in accept cannot keep the JVM alive.
            answering.setDaemon(true);
            answering.start();
            // Set after resetApp and before the tab opens, so both the query and the measurement
            // connect here.
            Utils.controllerPort = server.getLocalPort();
            MainActivity main = openTimer();

            measure(main);
            shadowOf(main.getMainLooper()).idle();
            assertEquals("0.0", text(main, R.id.tv_time1));
            assertEquals("0.0", text(main, R.id.tv_time2));
            assertEquals("0.0", text(main, R.id.tv_time3));
            // The wait toast never appears, so the tabs were never locked.
            assertFalse(ShadowToast.showedToast("请稍等.."));
            assertTrue(ShadowToast.showedToast("失败"));
            assertTrue(main.findViewById(R.id.control_ll).isEnabled());
        }
    }

    /** Reports counted before the "成功" toast runs still end the measurement and unlock the tabs. */
    @Test
    public void reportsCountedBeforeTheOkToastStillUnlockTheTabs() throws Exception {
        // One report frame; six of them go out on the measuring connection.
        byte[] report = {'*', 0, 0, 0, 0, 0, 0x7d, 0, 0, 0, 0, 0, 0, '#'};
        // Holds back the last three reports until the test has run the main looper after the first
        // three.
        CountDownLatch rest = new CountDownLatch(1);
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread answering = new Thread(() -> {
                // The first connection answers the opening query, and the second the measurement.
                try (Socket query = server.accept(); Socket measuring = server.accept()) {
                    query.getOutputStream().write(new byte[]{'O', 'K'});
                    OutputStream out = measuring.getOutputStream();
                    out.write(new byte[]{'O', 'K'});
                    for (int i = 0; i < 6; i++) {
                        // After three reports the thread blocks until the test counts the latch
                        // down.
                        if (i == 3) {
                            rest.await();
                        }
                        out.write(report);
                    }
                    // Shuts its output, so the app's reader sees end of stream, then drains
                    // whatever the app sends until it closes.
                    measuring.shutdownOutput();
                    measuring.getInputStream().readAllBytes();
                } catch (IOException | InterruptedException ignored) {
                }
            });
            answering.setDaemon(true);
            answering.start();
            Utils.controllerPort = server.getLocalPort();
            MainActivity main = openTimer();

            main.findViewById(R.id.btn_confirm).performClick();
            SendMsgThread thread = ((SpeedFragment) main.getFragmentByTag(SpeedFragment.class.getName())).sendMsgThread;
            // Polls num, the thread's count of reports read, until it reaches 3 or ten seconds
            // pass.
            for (long end = System.currentTimeMillis() + 10000; thread.num < 3 && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
            // Runs what the thread posted for its first three reports before the other three are
            // released.
            shadowOf(main.getMainLooper()).idle();
            rest.countDown();
            thread.join(10000);
            shadowOf(main.getMainLooper()).idle();
            // Row 1 still shows its speed and both views unlock, even though the reports arrived
            // on both sides of that idle.
            assertEquals("12.5", text(main, R.id.tv_time1));
            assertTrue(main.findViewById(R.id.control_ll).isEnabled());
            assertTrue(main.findViewById(R.id.btn_confirm).isEnabled());
        }
    }

    /**
     * Serves one connection at a time: writes reply, then reads until the app closes its side;
     * once the server socket is closed, accept throws and the loop ends.
     */
    private static void answer(ServerSocket server, byte[] reply) {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                socket.getOutputStream().write(reply);
                socket.getInputStream().readAllBytes();
            } catch (IOException ignored) {
            }
        }
    }
}
