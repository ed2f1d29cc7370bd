/*
 * Drives the contact tab of MainActivity under Robolectric and checks three things: the version
 * line, the service phone dialog and the two agreement rows. The single test switches to English,
 * opens the tab and checks each part in turn on the same activity, so later steps rely on the
 * clicks before them. assertRowOpensPage takes the intent a row click queued, starts XYActivity
 * from it and checks the asset URL its WebView loaded.
 */
package com.solrolin.reposeours;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.solrolin.reposeours.ui.MainActivity;
import com.solrolin.reposeours.ui.XYActivity;
import com.solrolin.reposeours.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The CONTACT US tab. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    @Before
    public void setUp() throws Exception {
        // Resets app state so each test starts from the same place.
        TestSupport.resetApp();
    }

    /** The version comes from the package, the service phone dialog dials (or opens the dialer without the call permission), the rows open the shipped pages in both languages. */
    @Test
    public void contactShowsVersionDialsAndOpensTheAgreementPages() throws Exception {
        MainActivity main = TestSupport.startMain();
        main.findViewById(R.id.tv_en).performClick();
        main.findViewById(R.id.person_ll).performClick();
        // Runs the work the tab switch posted to the main looper before the views are read.
        shadowOf(main.getMainLooper()).idle();
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertEquals("SYSTEM VERSION :  V " + version, ((TextView) main.findViewById(R.id.tv_version)).getText().toString());

        main.findViewById(R.id.tv_phone).performClick();
        shadowOf(main.getMainLooper()).idle();
        Dialog phone = ShadowDialog.getLatestDialog();
        assertEquals("Do you dial 4000000000 ?", ((TextView) phone.findViewById(R.id.tv_content)).getText().toString());
        phone.findViewById(R.id.btn_confirm).performClick();
        // With no CALL_PHONE grant, confirming opens the dialer with ACTION_DIAL instead of
        // calling.
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The same dialog is still usable; after the grant its confirm starts ACTION_CALL with the
        // tel: URI.
        phone.findViewById(R.id.btn_confirm).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());

        assertRowOpensPage(main, R.id.tv_yhxy, "yhxy_z");
        assertRowOpensPage(main, R.id.tv_xsxy, "yszc_z");
        // Stores type "1" and repeats the rows; both stored values lead to the same page names.
        Utils.putValue("type", "1", main);
        assertRowOpensPage(main, R.id.tv_yhxy, "yhxy_z");
        assertRowOpensPage(main, R.id.tv_xsxy, "yszc_z");
    }

    private static void assertRowOpensPage(MainActivity main, int row, String page) throws Exception {
        main.findViewById(row).performClick();
        // Builds XYActivity from the intent the click queued, so the page is loaded the way the
        // app would load it.
        XYActivity xy = Robolectric.buildActivity(XYActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("file:////android_asset/" + page + ".html", shadowOf((WebView) xy.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Opening and closing the asset throws if the page is not packaged, for example
        // yhxy_z.html.
        xy.getAssets().open(page + ".html").close();
    }
}
