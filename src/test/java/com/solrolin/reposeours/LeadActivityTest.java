/*
 * Drives LeadActivity through its splash video and the first-start consent dialog. playSplash
 * builds the activity and calls the VideoView's completion listener directly, as if playback had
 * ended, after which the tests inspect the latest dialog or the activity it started. Accepting
 * consent is remembered, so a later start goes to MainActivity with no dialog; cancelling is not,
 * so the dialog comes back. SourceThread shadows VideoView to note the thread that sets the
 * video's URI.
 */
package com.solrolin.reposeours;

import android.app.Dialog;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.VideoView;

import com.solrolin.reposeours.ui.LeadActivity;
import com.solrolin.reposeours.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash video, then the privacy consent on first start. */
@RunWith(RobolectricTestRunner.class)
public class LeadActivityTest {

    @Before
    public void setUp() throws Exception {
        // The consent tests need a first start, so the app is reset before each one.
        TestSupport.resetApp();
    }

    private static LeadActivity playSplash() {
        LeadActivity lead = Robolectric.buildActivity(LeadActivity.class).setup().get();
        // The listener is called with a null player; the activity is expected to go on to the
        // consent step just as when the video ends.
        shadowOf((VideoView) lead.findViewById(R.id.VideoView)).getOnCompletionListener().onCompletion(null);
        return lead;
    }

    @Test
    public void firstStartAsksConsentThenLaterStartsGoStraightToMain() {
        LeadActivity lead = playSplash();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = dialog.findViewById(R.id.web_view);
        // The dialog's web view opens on one asset page, and tapping tvTitle2 loads the other.
        assertEquals("file:////android_asset/yszc_z.html", shadowOf(page).getLastLoadedUrl());
        dialog.findViewById(R.id.tvTitle2).performClick();
        assertEquals("file:////android_asset/yhxy_z.html", shadowOf(page).getLastLoadedUrl());

        // Accepting starts MainActivity and finishes the splash activity.
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(lead).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lead.isFinishing());

        // Clearing the recorded dialog lets the next null check see only dialogs from the second
        // start.
        ShadowDialog.reset();
        LeadActivity again = playSplash();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelClosesTheAppAndAsksAgainNextTime() {
        LeadActivity lead = playSplash();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertTrue(lead.isFinishing());
        // Cancelling finishes the activity without starting any other.
        assertNull(shadowOf(lead).getNextStartedActivity());

        ShadowDialog.reset();
        playSplash();
        // A later start shows the consent dialog again, since cancelling recorded nothing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The video's source is set on the main thread, so it is there when onResume starts it. */
    @Test
    @Config(shadows = SourceThread.class)
    public void videoSourceIsSetOnTheMainThread() {
        // Cleared first, so a run that never sets the URI fails the check instead of passing on an
        // earlier test's thread.
        SourceThread.thread = null;
        Robolectric.buildActivity(LeadActivity.class).setup();
        // setup runs create through resume on the test thread, which is Robolectric's main thread,
        // so it is the expected thread.
        assertEquals(Thread.currentThread(), SourceThread.thread);
    }

    /** Notes the thread that sets a VideoView's source. */
    @Implements(VideoView.class)
    public static class SourceThread extends ShadowVideoView {
        /**
         * Static because Robolectric makes the shadow instance; the test reads the thread without
         * reaching the shadow.
         */
        static Thread thread;

        @Implementation
        @Override
        protected void setVideoURI(Uri uri) {
            thread = Thread.currentThread();
            // The call goes on to the normal shadow, so the video still gets its URI.
            super.setVideoURI(uri);
        }
    }
}
