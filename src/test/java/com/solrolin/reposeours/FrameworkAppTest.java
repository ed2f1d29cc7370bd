/*
 * Tests FrameworkApplication through the harness App: debug logging and crash files, dropping
 * destroyed activities, and ParseImpl's number, date and boolean helpers. setUp resets app state
 * and takes the App that Robolectric built from the @Config annotation, along with its ParseImpl,
 * which the helper tests call directly. The debug test swaps the default uncaught exception
 * handler and restores it in finally, so later tests see the one they started with.
 */
package com.solrolin.reposeours;

import com.solrolin.framework.CrashHandler;
import com.solrolin.framework.FrameworkApplication;
import com.solrolin.framework.LogcatHelper;
import com.solrolin.framework.ParseImpl;
import com.solrolin.reposeours.FrameworkHarness.App;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** The application's debug logging and ParseImpl's value helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class FrameworkAppTest {
    private App app;
    private ParseImpl parse;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        // Robolectric has already created and started the application named in @Config, so the
        // test reads it rather than building one.
        app = (App) RuntimeEnvironment.getApplication();
        parse = app.getParseImpl();
    }

    /** Only in debug does onCreate start the log file (once, however often started) and install CrashHandler, which writes a crash file. */
    @Test
    public void debugWritesLogAndCrashFiles() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Before onCreate runs in debug, CrashHandler is not yet the default handler and no Error
        // file exists.
        assertNotSame(CrashHandler.getInstance(), before);
        assertFalse(new File(app.getFilesDir(), "Error").exists());
        app.setDebug(true);
        // Called again by hand because the debug flag is set only after Robolectric's own onCreate
        // call.
        app.onCreate();
        try {
            // A second start must not add a second log file; the count of two below checks that.
            LogcatHelper.getInstance(app).start();
            File dir = new File(LogcatHelper.getInstance(app).getPath());
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            crashing.start();
            // join lets the handler finish with the crash on that thread before the directory is
            // listed.
            crashing.join();
            File[] files = dir.listFiles();
            // Expects one crash- file and one GPS- log file, nothing else.
            assertEquals(2, files.length);
            for (File file : files) {
                if (file.getName().startsWith("crash-")) {
                    assertTrue(new String(Files.readAllBytes(file.toPath())).contains("IllegalStateException: boom"));
                } else {
                    assertTrue(file.getName().startsWith("GPS-"));
                }
            }
        } finally {
            LogcatHelper.getInstance(app).stop();
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** The application lets go of an activity once it is destroyed. */
    @Test
    public void destroyedActivityIsDropped() throws Exception {
        // activities is private, so reflection reads it after setAccessible.
        Field activities = FrameworkApplication.class.getDeclaredField("activities");
        activities.setAccessible(true);
        // Builds, sets up and destroys a harness Screen; the list must be empty afterwards.
        Robolectric.buildActivity(FrameworkHarness.Screen.class).setup().destroy();
        assertTrue(((List<?>) activities.get(app)).isEmpty());
    }

    /** Numbers parse with grouping commas and scientific notation; what does not parse is zero. */
    @Test
    public void numberHelpers() {
        assertEquals(1234.5, parse.getDouble("1,234.5"), 0);
        // Unparseable and null input give 0 instead of throwing.
        assertEquals(0, parse.getDouble("abc"), 0);
        assertEquals(0, parse.getDouble(null), 0);
        // getDoubleString writes the full digits, never exponent form, so 1.5E-5 becomes 0.000015.
        assertEquals("12345678900", parse.getDoubleString(1.23456789E10));
        assertEquals("2.5", parse.getDoubleString(2.5));
        assertEquals("15000000000", parse.getDoubleString("1.5E10"));
        assertEquals("0.000015", parse.getDoubleString(1.5E-5));
        assertEquals(2.5f, parse.getFloat("2.5"), 0);
        assertEquals(0f, parse.getFloat(""), 0);
        assertEquals(Integer.valueOf(12), parse.getInteger("12"));
        // "1.5" is not an integer string, so the result is 0, not a truncated 1.
        assertEquals(Integer.valueOf(0), parse.getInteger("1.5"));
        assertEquals(Long.valueOf(9000000000L), parse.getLong("9000000000"));
        assertEquals(Long.valueOf(0), parse.getLong(null));
    }

    /** Dates parse from "yyyy-MM-dd'T'HH:mm:ss" and format each way; text that is no date stays; booleans. */
    @Test
    public void dateAndBooleanHelpers() {
        Date date = parse.getDate("2020-01-02T03:04:05");
        assertEquals("2020-01-02 03:04:05", parse.getDateString(date));
        assertEquals("2020-01-02", parse.getShortDateString(date));
        assertEquals("2020/01/02", parse.getShortDateString2(date));
        assertEquals("03:04:05", parse.getTimeString(date));
        assertEquals(date, parse.getShortDate(date));
        assertEquals("2020-01-02", parse.getShortDateString("2020/01/02"));
        // Text that does not parse as a date is returned unchanged; null gives an empty string.
        assertEquals("no date", parse.getDateString("no date"));
        assertEquals("", parse.getDateString(null));

        assertTrue(parse.getBoolean("true"));
        // Only "true" counts as true here; "yes" and null are false.
        assertFalse(parse.getBoolean("yes"));
        assertFalse(parse.getBoolean(null));
        assertTrue(parse.IsEmpty(""));
        assertFalse(parse.IsEmpty("x"));
    }
}
