/*
 * Starts MainActivity through TestSupport.startMain and taps its bottom-bar items, checking which
 * fragment getOldFragment returns and which label is in the blue color. It then presses Back on
 * the first screen: the first press toasts and keeps the activity, a press more than two seconds
 * after the last counts as a first press again, and a press within two seconds exits. The exit is
 * caught by a SecurityManager that throws on checkExit, removed in tearDown.
 */
package com.solrolin.reposeours;

import android.view.KeyEvent;
import android.widget.TextView;

import com.solrolin.reposeours.fragment.ControlFragment;
import com.solrolin.reposeours.fragment.PatternFragment;
import com.solrolin.reposeours.fragment.PersonFragment;
import com.solrolin.reposeours.fragment.SpeedFragment;
import com.solrolin.reposeours.fragment.WifiFragment;
import com.solrolin.reposeours.ui.MainActivity;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The bottom bar switches screens and highlights the chosen one; Back twice exits. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        main = TestSupport.startMain();
    }

    @After
    public void tearDown() {
        // Runs even after a failure, so the exit-throwing manager cannot reach later tests.
        System.setSecurityManager(null);
    }

    private void choose(int tab) {
        // The tab's fragment switch is expected to have been applied by the time choose returns.
        main.findViewById(tab).performClick();
        TestSupport.waitFor(() -> true);
    }

    private boolean highlighted(int label) {
        // A label counts as highlighted only when its current text color equals R.color.blue.
        return ((TextView) main.findViewById(label)).getCurrentTextColor() == main.getResources().getColor(R.color.blue);
    }

    @Test
    public void bottomBarSwitchesScreensAndHighlightsTheChosenOne() {
        // Wifi is the screen shown first.
        assertTrue(main.getOldFragment() instanceof WifiFragment);
        assertTrue(highlighted(R.id.wifi_tv));
        choose(R.id.control_ll);
        assertTrue(main.getOldFragment() instanceof ControlFragment);
        assertTrue(highlighted(R.id.control_tv));
        // Choosing another tab also takes the highlight off the previous label.
        assertFalse(highlighted(R.id.wifi_tv));
        choose(R.id.pattern_ll);
        assertTrue(main.getOldFragment() instanceof PatternFragment);
        assertTrue(highlighted(R.id.pattern_tv));
        choose(R.id.person_ll);
        assertTrue(main.getOldFragment() instanceof PersonFragment);
        assertTrue(highlighted(R.id.person_tv));
        choose(R.id.speed_ll);
        assertTrue(main.getOldFragment() instanceof SpeedFragment);
        // a screen shown again re-runs onShow
        choose(R.id.wifi_ll);
        assertTrue(main.getOldFragment() instanceof WifiFragment);
        assertTrue(highlighted(R.id.wifi_tv));
        assertFalse(highlighted(R.id.person_tv));
        // popping back to a screen removes the ones above it and shows it
        main.pop(PersonFragment.class);
        TestSupport.waitFor(() -> true);
        assertTrue(main.getOldFragment() instanceof PersonFragment);
        // The popped-to screen must be visible again, not left hidden.
        assertFalse(main.getOldFragment().isHidden());
    }

    @Test
    public void backOnTheFirstScreenAsksAgainAndASecondBackWithinTwoSecondsExits() {
        // checkExit throws with the status, turning System.exit into a catchable exception; the
        // empty checkPermission lets every other check pass, including removing the manager in
        // tearDown.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Returning true shows the activity handled the key itself.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // the first press was more than 2 s ago: asks again
        main.setmExitTime(System.currentTimeMillis() - 2500);
        // Clearing the toasts makes the count below cover only this press.
        ShadowToast.reset();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // One toast means this press asked again instead of exiting, since the last press was 2.5
        // s earlier.
        assertEquals(1, ShadowToast.shownToastCount());

        try {
            // Within two seconds of the previous press, so the activity calls System.exit(0),
            // which the manager turns into the exception.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("the second Back should exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        }
        // isFinishing is already true when the exception arrives, so the activity finished before
        // calling exit.
        assertTrue(main.isFinishing());
    }
}
