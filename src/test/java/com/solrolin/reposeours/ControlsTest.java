package com.solrolin.reposeours;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrolin.reposeours.ui.MainActivity;
import com.solrolin.reposeours.ui.XYActivity;
import com.solrolin.reposeours.view.Adjustable;
import com.solrolin.reposeours.view.Bar;
import com.solrolin.reposeours.view.CustomProgressBar;
import com.solrolin.reposeours.view.ReposeSeekBar;
import com.solrolin.reposeours.view.SCUIActionBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The custom controls driven by MotionEvents. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    private ScrollView scroll;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    private static MainActivity controlScreen() {
        MainActivity main = TestSupport.startMain();
        main.findViewById(R.id.control_ll).performClick();
        shadowOf(main.getMainLooper()).idle();
        return main;
    }

    /**
     * Hosts the view at full width and 100 px high in a ScrollView kept in scroll, for controls
     * that need setScrollView and a laid-out size.
     */
    private <T extends View> T shownInScrollView(Function<Context, T> make) {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        scroll = new ScrollView(controller.get());
        LinearLayout column = new LinearLayout(controller.get());
        column.setOrientation(LinearLayout.VERTICAL);
        T view = make.apply(controller.get());
        column.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        scroll.addView(column);
        controller.get().setContentView(scroll);
        // Going visible lays out the views, so their width and height are nonzero before they are
        // drawn or dragged.
        controller.start().resume().visible();
        return view;
    }

    private static Canvas draw(View view) {
        // Bitmap.createBitmap throws on a zero width or height, so the view must already be laid
        // out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return canvas;
    }

    /**
     * Down, move and up all land at x with y = 0, in the target's own coordinates.
     */
    private static void drag(View target, float x) {
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 0, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 0, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 0, 0));
    }

    /** Bar: dragging a deceleration bar's max shows it, and its release starts the next bar there. */
    @Test
    public void barReleaseStartsTheNextBarAtItsMax() {
        MainActivity main = controlScreen();
        Bar first = main.findViewById(R.id.bar_Slow_down1);
        // Dragging the max handle to 450 shows 500.
        drag(first.ll_red, 450);
        assertEquals(Arrays.asList("0", "500"), StartApp.texts(first));
        assertEquals(Arrays.asList("500"), StartApp.texts(main.findViewById(R.id.bar_Slow_down2)));
    }

    /** Bar: the min can't go below the start the previous bar set, the max past the track end reads 1000. */
    @Test
    public void barMinStopsAtItsStartAndMaxCapsAt1000() {
        MainActivity main = controlScreen();
        Bar second = main.findViewById(R.id.bar_Slow_down2);
        drag(((Bar) main.findViewById(R.id.bar_Slow_down1)).ll_red, 450);
        // 150 lies below the 500 start that bar 1 set, so the min stays at 500, stored as 5000.
        drag(second.ll_blue, 150);
        assertEquals(Arrays.asList("500"), StartApp.texts(second));
        assertEquals(5000, second.getBlue());

        // Past the track end the max reads 1000, stored as 10000.
        drag(second.ll_red, 900);
        assertEquals(Arrays.asList("500", "1000"), StartApp.texts(second));
        assertEquals(10000, second.getRed());
    }

    /** On a fresh Control screen a finger on bar 1's max drags it; released past the end, bar 2 starts at the cap. */
    @Test
    public void freshBarDragsFromItsHandleAndPastTheEndStartsTheNextBarAtTheCap() {
        MainActivity main = controlScreen();
        Bar first = main.findViewById(R.id.bar_accelerate1);
        View handle = first.ll_red;
        // Down lands 1 px inside the handle, and the move to x = 1000 goes past the track's end.
        float y = handle.getTop() + 1;
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, handle.getLeft() + 1, y, 0));
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1000, y, 0));
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1000, y, 0));
        assertEquals(Arrays.asList("1000"), StartApp.texts(first));
        assertEquals(Arrays.asList("1000"), StartApp.texts(main.findViewById(R.id.bar_accelerate2)));
    }

    /** CustomProgressBar: a drag sets the value in steps of 5 up to 90, the release hands it to the listener. */
    @Test
    public void progressBarDragIsCappedAt90AndTheReleaseHandsItOn() {
        CustomProgressBar angle = controlScreen().findViewById(R.id.bar_accelerate1_1);
        // Drawn once before dragging; the undrawn case is covered by the left-edge seek bar test.
        draw(angle);
        List<Integer> released = new ArrayList<>();
        angle.setPackupListener(released::add);
        drag(angle, 150);
        // x = 150 gives 60; x = 310 is capped at 90.
        assertEquals(60, angle.getNum());
        drag(angle, 310);
        assertEquals(90, angle.getNum());
        // The listener gets each release's value, in order.
        assertEquals(Arrays.asList(60, 90), released);
    }

    /** ReposeSeekBar: a drag moves its marker; the release tells the listener and fills the track up to the marker. */
    @Test
    public void reposeSeekBarReleaseTellsItsListenerAndFillsTheTrack() {
        ReposeSeekBar seekBar = shownInScrollView(ReposeSeekBar::new);
        draw(seekBar);
        int[] releases = {0};
        seekBar.setPackupListener(() -> releases[0]++);
        drag(seekBar, 100);
        assertEquals(1, releases[0]);
        Canvas canvas = draw(seekBar);
        // A drag to 100 puts the marker at 140 and the fill's right edge at 150.
        assertTrue(shadowOf(canvas).getDescription().contains("triangle_up at (140,0)"));
        assertEquals(100 + 50, shadowOf(canvas).getDrawnRect(0).right, 0);
    }

    /** ReposeSeekBar: released before its first draw, past its left edge, the marker stays at the track start. */
    @Test
    public void reposeSeekBarDraggedPastItsLeftEdgeBeforeDrawStaysOnTheTrack() {
        ReposeSeekBar seekBar = shownInScrollView(ReposeSeekBar::new);
        seekBar.setPackupListener(() -> { });
        drag(seekBar, -30);
        // x = -30 is clamped to the track start, drawn at 40.
        assertTrue(shadowOf(draw(seekBar)).getDescription().contains("triangle_up at (40,0)"));
    }

    /** Adjustable: dragging its triangles shows the scaled values, the max past the end shows view_w. */
    @Test
    public void adjustableDragsShowScaledValues() {
        Adjustable range = shownInScrollView(Adjustable::new);
        range.setScrollView(scroll);
        // view_w is the top of the scale the labels show.
        range.setView_w(1000);
        View max = range.findViewById(R.id.iv_red_triangle_down);
        drag(max, 100);
        // Scaling is linear: x = 100 → 540 and x = 50 → 270; x = 300 is capped at view_w, 1000.
        assertEquals(Arrays.asList("540"), StartApp.texts(range));
        drag(max, 300);
        assertEquals(Arrays.asList("1000"), StartApp.texts(range));
        drag(range.findViewById(R.id.iv_blue_triangle_up), 50);
        assertEquals(Arrays.asList("270", "1000"), StartApp.texts(range));
        assertEquals(270, range.getBlue());
    }

    /** Adjustable: a first drag of the min past the max carries the max, whose label and value follow. */
    @Test
    public void adjustableMinDraggedPastTheMaxCarriesItsValue() {
        Adjustable range = shownInScrollView(Adjustable::new);
        range.setScrollView(scroll);
        range.setView_w(1000);
        drag(range.findViewById(R.id.iv_blue_triangle_up), 50);
        // The max was never moved, so the min dragged past it carries it along: both read 270.
        assertEquals(Arrays.asList("270"), StartApp.texts(range));
        assertEquals(270, range.getRed());
    }

    /** SCUIActionBar: a tap on the bar's left area finishes XYActivity. */
    @Test
    public void actionBarTapFinishesItsActivity() {
        XYActivity page = Robolectric.buildActivity(XYActivity.class, new Intent().putExtra("url", "yhxy_z")).setup().get();
        int[] at = new int[2];
        page.findViewById(R.id.mActionBar).getLocationInWindow(at);
        // A point 5 px inside the action bar's top-left corner falls in its left area.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        // Runs work posted to the looper before finishing is checked.
        shadowOf(page.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    /** SCUIActionBar: setTextSize keeps the sizes in sp, the given one and the default, on a dense screen. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void actionBarTextSizeKeepsItsDimension() {
        SCUIActionBar bar = new SCUIActionBar(Robolectric.buildActivity(Activity.class).get(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.middleTextSize, "20sp").build());
        bar.setTextSize();
        assertEquals(60, ((TextView) bar.findViewById(R.id.middle_text)).getTextSize(), 0);
        assertEquals(45, ((TextView) bar.findViewById(R.id.left_text)).getTextSize(), 0);
    }
}
