/*
 * Prints each screen's texts to standard output.
 */
package com.solrolin.reposeours;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.solrolin.reposeours.ui.LeadActivity;
import com.solrolin.reposeours.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric from its launcher, LeadActivity, doing what Android and the
 * user would (the splash video completes, the privacy dialog is accepted), then walks the bottom bar
 * and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // setup() runs create, start and resume before the first view lookup.
        LeadActivity lead = Robolectric.buildActivity(LeadActivity.class).setup().get();
        // Robolectric plays no video, so the completion listener is called directly, with a null
        // player.
        shadowOf((VideoView) lead.findViewById(R.id.VideoView)).getOnCompletionListener().onCompletion(null);
        // Takes the most recently shown dialog.
        Dialog privacy = ShadowDialog.getLatestDialog();
        print("Privacy dialog", privacy.getWindow().getDecorView());
        privacy.findViewById(R.id.btnOk).performClick();

        // The intent that accepting the dialog started is used to build MainActivity as the real
        // launch would.
        Intent next = shadowOf(lead).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        print("WIFI", main.getWindow().getDecorView());
        // Tab ids and screen names are parallel arrays, matched by index.
        int[] tabs = {R.id.control_ll, R.id.pattern_ll, R.id.speed_ll, R.id.person_ll};
        String[] names = {"CONTROL", "MODEL", "TIMER", "CONTACT US"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Runs the work posted by the tab click so that the new screen is in place before its
            // texts are read.
            shadowOf(main.getMainLooper()).idle();
            print(names[i], main.getWindow().getDecorView());
        }
    }

    private static void print(String screen, View root) {
        StringBuilder texts = new StringBuilder();
        for (String text : texts(root)) {
            texts.append("\n  ").append(text);
        }
        System.out.println("== " + screen + " ==" + texts);
    }

    /** The texts a person sees under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews, so their labels count as well; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Children are visited in index order after their parent, which gives layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
