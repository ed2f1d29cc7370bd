/*
 * Drives the framework's view helpers through a Robolectric activity, Screen, whose application
 * points at a local Server made for each test. Each test builds views, fragments or a dialog, runs
 * main-looper work with idle() or polls with TestSupport.waitFor, then checks what was drawn,
 * bound or routed. Home, Titled, Holder with Rows, and Sheet are small subclasses the framework
 * calls back into. Native graphics mode is needed so that loaded bitmaps hold real pixels whose
 * color and alpha can be read.
 */
package com.solrolin.reposeours;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrolin.framework.AdapterImpl;
import com.solrolin.framework.BaseDialog;
import com.solrolin.framework.BaseDialogFragment;
import com.solrolin.framework.BaseFragment;
import com.solrolin.framework.Result;
import com.solrolin.framework.TitleLayoutView;
import com.solrolin.reposeours.FrameworkHarness.App;
import com.solrolin.reposeours.FrameworkHarness.Screen;
import com.solrolin.reposeours.FrameworkHarness.Server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Image loading, the title bar, AdapterImpl and BaseDialogFragment, the tests being the framework's caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameworkViewTest {
    /**
     * Local HTTP server; its image and reply fields decide what the image loader and getData
     * receive.
     */
    private Server server;
    /**
     * The host activity; it also records its own getResult messages in results, which the dialog
     * test expects to stay empty.
     */
    private Screen screen;

    @Before
    public void setUp() throws Exception {
        // The reset comes before the server and activity are made, so both are built against a
        // freshly reset app.
        TestSupport.resetApp();
        server = new Server();
        ((App) RuntimeEnvironment.getApplication()).base = server.base();
        screen = Robolectric.buildActivity(Screen.class).setup().get();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the server's port is freed for the next test.
        server.close();
    }

    private static void idle() {
        // Runs the main looper's queued work now; fragment transactions and list layout are only
        // applied when it runs, hence the calls after add, setAdapter and show.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <V extends View> V shown(V view) {
        ((ViewGroup) screen.findViewById(R.id.content_frame)).addView(view);
        return view;
    }

    private static Bitmap bitmap(ImageView view) {
        // Yields null until the loader has set a BitmapDrawable, so waitFor can poll for the
        // image's arrival.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /** LoadImage type 1 shows the served PNG with round corners; LoadImageInBg scales it to the width. */
    @Test
    public void loadImageRoundsCornersAndLoadInBgScales() throws Exception {
        // An 80x80 opaque red square: every pixel is 0xff0000, so any pixel that is not red or not
        // opaque after loading was changed by the loader.
        BufferedImage red = new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 80; x++) {
            for (int y = 0; y < 80; y++) {
                red.setRGB(x, y, 0xff0000);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(red, "png", png);
        server.image = png.toByteArray();
        // The server answers this path with the PNG bytes stored just above.
        String url = server.base() + "/img.png";

        ImageView round = shown(new ImageView(screen));
        // Width and height 0 with type 1, the type the test expects to round the corners.
        screen.LoadImage(url, round, 0, 0, 1);
        TestSupport.waitFor(() -> bitmap(round) != null);
        assertEquals(80, bitmap(round).getWidth());
        // The corner pixel (0,0) must be fully transparent, which shows the rounding cut it away.
        assertEquals(0, Color.alpha(bitmap(round).getPixel(0, 0)));
        assertEquals(Color.RED, bitmap(round).getPixel(40, 40));
        // The top edge's middle pixel (40,0) is still red, so only the corners are cut, not the
        // whole border.
        assertEquals(Color.RED, bitmap(round).getPixel(40, 0));

        ImageView wide = shown(new ImageView(screen));
        // Asks for 160 pixels wide from an 80-pixel square; the 160x160 result shows the height is
        // scaled by the same factor of 2.
        screen.LoadImageInBg(url, wide, 160);
        TestSupport.waitFor(() -> bitmap(wide) != null);
        assertEquals(160, bitmap(wide).getWidth());
        assertEquals(160, bitmap(wide).getHeight());
    }

    /** A first screen without a title. */
    public static class Home extends BaseFragment {
        @Override
        protected int getViewLayoutId() {
            // Returns 0 instead of a layout resource; the tests use only this fragment's place in
            // the stack and the title bar.
            return 0;
        }

        @Override
        protected void initView() {
        }
    }

    /** A titled screen: a text left view with no listener and a right view that counts clicks. */
    public static class Titled extends Home {
        int saves;

        @Override
        protected void initView() {
            // The cast selects the overload taking a View.OnClickListener; with null the test
            // expects a click on this view to go back.
            setLeftCustomView("Back", (View.OnClickListener) null);
            // Each click adds one to saves, which the test reads to prove the right view's
            // listener ran.
            setRightCustomView("Save", v -> saves++);
        }

        @Override
        public String getTitle() {
            return "Settings";
        }
    }

    /** The title bar shows the fragment's title and its left/right views; the left one, with no listener, goes back. */
    @Test
    public void titleBarShowsTitleAndLeftViewGoesBack() {
        screen.add(Home.class);
        idle();
        screen.add(Titled.class);
        idle();
        // After the two adds, getOldFragment returns the fragment on top, the Titled one.
        Titled titled = (Titled) screen.getOldFragment();
        // An icon left view is set and initView runs again; the texts still show one title, one
        // "Back" and one "Save", so setting the views again yields no duplicate labels.
        titled.getImpl().setLeftCustomView(R.mipmap.ll_close, null);
        titled.initView();
        assertEquals(Arrays.asList("Settings", "Back", "Save"), StartApp.texts(titled.getImpl()));

        // The right view's listener runs and nothing else happens: saves is 1 and Titled is still
        // on top.
        titled.getImpl().getRightCustomView().findViewById(TitleLayoutView.RIGHTID).performClick();
        assertEquals(1, titled.saves);
        assertSame(titled, screen.getOldFragment());

        // The left view has no listener, so the click goes back; after idle Home is on top and
        // Titled is hidden rather than removed.
        titled.getImpl().getLeftCustomView().findViewById(TitleLayoutView.LEFTID).performClick();
        idle();
        assertTrue(screen.getOldFragment() instanceof Home);
        assertTrue(titled.isHidden());
    }

    /** A screen whose view is made again (detached, then attached) keeps its title bar in it. */
    @Test
    public void titleBarStaysInTheViewMadeAgain() {
        screen.add(Titled.class);
        idle();
        Titled titled = (Titled) screen.getOldFragment();
        // Detaching and attaching with commitNow destroys and makes the fragment's view again at
        // once; the title bar must end up as a child of the new view.
        screen.getSupportFragmentManager().beginTransaction().detach(titled).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(titled).commitNow();
        assertSame(titled.getView(), titled.getImpl().getParent());
    }

    /** A screen's arguments come back when the system makes its activity again. */
    @Test
    public void fragmentArgumentsSurviveRecreation() {
        // setup runs the activity through create, start and resume, so its state can be saved
        // afterwards.
        ActivityController<Screen> first = Robolectric.buildActivity(Screen.class).setup();
        Bundle args = new Bundle();
        args.putString("id", "7");
        first.get().add(Home.class, args);
        idle();
        Bundle saved = new Bundle();
        // Saving fills saved with the fragment manager's state; the second activity, created from
        // it, restores Home, found by the tag equal to its class name.
        first.saveInstanceState(saved);
        Screen again = Robolectric.buildActivity(Screen.class).create(saved).get();
        assertEquals("7", ((Home) again.getFragmentByTag(Home.class.getName())).getBundle().getString("id"));
    }

    /** A row holder: fields named after the views they bind. */
    public static class Holder {
        /**
         * These field names match view ids in adapter_device; missing matches none and is expected
         * to stay null.
         */
        TextView txt_name;
        TextView txt_mac;
        View missing;
    }

    /** Rows of adapter_device showing each item's name. */
    static class Rows extends AdapterImpl<String> {
        Rows(List<String> list, Screen screen) {
            super(list, screen);
        }

        @Override
        public int getViewId(int position) {
            // Every position uses the same row layout.
            return R.layout.adapter_device;
        }

        @Override
        public Object getHold() {
            // A fresh holder for each row; the adapter fills its fields and stores it as the row's
            // tag, where initView reads it back.
            return new Holder();
        }

        @Override
        public void initView(View view, int position) {
            ((Holder) view.getTag()).txt_name.setText(list.get(position));
        }
    }

    /** A ListView's rows get holders bound to their views by id, and show their items. */
    @Test
    public void adapterBindsHolderFieldsById() {
        ListView list = shown(new ListView(screen));
        list.setAdapter(new Rows(Arrays.asList("one", "two"), screen));
        idle();
        // Child 1 is the second row, so its holder's name text must read "two".
        View row = list.getChildAt(1);
        Holder holder = (Holder) row.getTag();
        assertSame(row.findViewById(R.id.txt_name), holder.txt_name);
        assertSame(row.findViewById(R.id.txt_mac), holder.txt_mac);
        // A field with no matching view is left null rather than causing a failure.
        assertNull(holder.missing);
        assertEquals("two", holder.txt_name.getText().toString());
    }

    /** A view tagged with a field's name is bound before one with that id. */
    @Test
    public void adapterPrefersTagOverId() throws Exception {
        // adapter_device already holds a txt_name view found by id; a second view tagged
        // "txt_name" is added so both ways of matching compete.
        LinearLayout layout = (LinearLayout) View.inflate(screen, R.layout.adapter_device, null);
        TextView tagged = new TextView(screen);
        tagged.setTag("txt_name");
        layout.addView(tagged);
        Holder holder = new Holder();
        // getViewFromLayout fills the holder straight from the layout, with no ListView involved.
        new Rows(new ArrayList<>(), screen).getViewFromLayout(holder, layout);
        assertSame(tagged, holder.txt_name);
        // The untagged txt_mac field is still bound by id.
        assertSame(layout.findViewById(R.id.txt_mac), holder.txt_mac);
    }

    /** A dialog on dialog_loading, recording what reaches its getResult. */
    public static class Sheet extends BaseDialogFragment {
        /**
         * Messages copied in getResult, read by the test after the handler is done.
         */
        final List<Message> results = new ArrayList<>();

        @Override
        protected int getViewLayoutId() {
            return R.layout.dialog_loading;
        }

        @Override
        protected void initView() {
            ((TextView) view.findViewById(R.id.tv_loading_text)).setText("Sheet");
        }

        @Override
        public void getResult(Message msg) {
            // Message.obtain(msg) copies the message, since the original may be recycled after
            // dispatch and its fields reused.
            results.add(Message.obtain(msg));
        }
    }

    /** The dialog fragment shows its layout in a BaseDialog; replies reach its getResult, errors are toasted. */
    @Test
    public void dialogFragmentShowsLayoutAndRoutesReplies() {
        Sheet sheet = new Sheet();
        // Shown through the activity's fragment manager; the dialog appears only after idle runs
        // the transaction.
        sheet.show(screen.getSupportFragmentManager(), "sheet");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BaseDialog);
        assertTrue(dialog.isShowing());
        // "Sheet" was set by initView, so finding it in the decor view shows the fragment's layout
        // is inside the dialog.
        assertTrue(StartApp.texts(dialog.getWindow().getDecorView()).contains("Sheet"));

        server.reply = "{\"code\":0,\"data\":\"for the sheet\"}";
        // Request 9 from the dialog fragment; its reply must reach the sheet's getResult and not
        // the activity's.
        sheet.getData(9, null, false);
        TestSupport.waitFor(() -> !sheet.results.isEmpty());
        assertEquals("for the sheet", ((Result<?>) sheet.results.get(0).obj).getRe());
        assertTrue(screen.results.isEmpty());

        server.reply = "{\"code\":3,\"data\":\"denied\"}";
        sheet.getData(9, null, false);
        TestSupport.waitFor(() -> "denied".equals(ShadowToast.getTextOfLatestToast()));
        // Code 3 is an error: "denied" is toasted and results stays at the one earlier reply.
        assertEquals(1, sheet.results.size());
    }
}
