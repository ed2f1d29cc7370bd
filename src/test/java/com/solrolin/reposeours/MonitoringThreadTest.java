/*
 * Runs MonitoringThread against the controller made by TestSupport.controller and checks both the
 * frame it sends and the reports that reach its listener. monitor stores the "choose" value the
 * thread reads, starts the thread with FRAME, collects the reports from the thread's callback,
 * then waits up to ten seconds for the thread to end and stops it.
 */
package com.solrolin.reposeours;

import android.content.Context;

import com.solrolin.reposeours.util.CrcUtil;
import com.solrolin.reposeours.util.MonitoringThread;
import com.solrolin.reposeours.util.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import repose.controller.ControllerStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** MonitoringThread against the controller stand-in, whose "OK" and 14-byte reports it reads in 16-byte groups. */
@RunWith(RobolectricTestRunner.class)
public class MonitoringThreadTest {
    /**
     * '*', the byte 0x05 followed by the CRC from setParamCRC, then '#'; the tests check the
     * controller received exactly these bytes.
     */
    private static final byte[] FRAME = CrcUtil.concatAll(new byte[]{'*'}, CrcUtil.setParamCRC(new byte[]{0x05}), new byte[]{'#'});

    private ControllerStandIn controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    private static List<String[]> monitor(String choose, boolean stopAtFirst) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Utils.putValue("choose", choose, context);
        MonitoringThread thread = new MonitoringThread(FRAME, context);
        // A copy-on-write list, because the listener adds from the monitoring thread while the
        // test thread reads it after join.
        List<String[]> reports = new CopyOnWriteArrayList<>();
        thread.setListener(report -> {
            // Stores a copy, so a stored report stays as it was whatever the thread later does
            // with the array it passed.
            reports.add(report.clone());
            if (stopAtFirst) {
                // Stopping from inside the callback ends the run after its first report.
                thread.set_run(false);
            }
        });
        thread.start();
        // The 10-second bound keeps a thread that never ends from hanging the test; set_run(false)
        // then stops it if it is still running.
        thread.join(10000);
        thread.set_run(false);
        return reports;
    }

    /** It sends its frame and hands the groups starting 0x2a (two here: speed 1 of 4.2 is 0x2a) to its listener. */
    @Test
    public void sendsItsFrameAndHandsReportsStarting2aToItsListener() throws Exception {
        controller = TestSupport.controller(4.2, 30.0, 4.5);
        List<String[]> reports = monitor("TYPE_MONITORING", false);
        assertArrayEquals(FRAME, controller.getFrames().get(0));
        // Two groups start with 0x2a; each report is a group's 16 bytes as hex strings, the first
        // being "2a".
        assertEquals(2, reports.size());
        for (String[] report : reports) {
            assertEquals(16, report.length);
            assertEquals("2a", report[0]);
        }
    }

    /** Stopping it ends the reports, and it reads none unless "choose" is TYPE_MONITORING. */
    @Test
    public void stopsWhenToldAndRunsOnlyWhileMonitoring() throws Exception {
        controller = TestSupport.controller(4.2, 30.0, 4.5);
        // Stopping at the first report yields exactly one.
        assertEquals(1, monitor("TYPE_MONITORING", true).size());
        assertEquals(0, monitor("TYPE_SPEED", false).size());
        // The second run reads no reports yet still sends its frame, so the controller ends with
        // two frames, the second equal to FRAME.
        TestSupport.waitFor(() -> controller.getFrames().size() == 2);
        assertArrayEquals(FRAME, controller.getFrames().get(1));
    }
}
