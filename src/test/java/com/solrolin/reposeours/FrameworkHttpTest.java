package com.solrolin.reposeours;

import android.content.Context;

import com.solrolin.framework.Result;
import com.solrolin.framework.UpdateUtil;
import com.solrolin.reposeours.FrameworkHarness.App;
import com.solrolin.reposeours.FrameworkHarness.Request;
import com.solrolin.reposeours.FrameworkHarness.Screen;
import com.solrolin.reposeours.FrameworkHarness.Server;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The framework's HTTP requests and update check, the tests being its caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class FrameworkHttpTest {
    private Server server;
    private App app;
    private Screen screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        server = new Server();
        app = (App) RuntimeEnvironment.getApplication();
        app.base = server.base();
        screen = Robolectric.buildActivity(Screen.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Calls build up in screen.results over a test, so the count taken before this call marks
     * where its reply lands. Fails unless that reply carries the same what.
     */
    private Result<?> request(int what, Object... params) {
        int before = screen.results.size();
        screen.getData(what, Arrays.asList(params), true);
        TestSupport.waitFor(() -> screen.results.size() > before);
        assertEquals(what, screen.results.get(before).what);
        return (Result<?>) screen.results.get(before).obj;
    }

    /** A GET with its parameters in the query; the reply reaches getResult, the loading indicator shows and goes. */
    @Test
    public void getDeliversTheReplyToGetResult() {
        server.reply = "{\"code\":0,\"data\":\"hello\"}";
        // Parameters are flat name/value pairs: "a","1","b","x y" become a=1 and b=x y.
        assertEquals("hello", request(7, "a", "1", "b", "x y").getRe());
        Request got = server.requests.get(0);
        assertEquals("GET", got.method());
        // Pairs keep their given order, and the space is form-encoded as '+'.
        assertEquals("/r7?a=1&b=x+y", got.uri());
        assertNull(got.headers().getFirst("Authorization"));
        assertEquals(1, app.loading.shown);
        assertEquals(1, app.loading.dismissed);
    }

    /** POST sends a form body; with headers and Basic auth it sends the caller's headers, key and a JSON body. */
    @Test
    public void postSendsFormOrJsonWithHeadersAndAuth() {
        screen.setPost(true);
        request(8, "a", "1", "b", "x y");
        Request form = server.requests.get(0);
        assertEquals("POST", form.method());
        assertEquals("a=1&b=x+y", form.body());
        assertNull(form.headers().getFirst("X-Client"));

        screen.setHaveHeader(true);
        screen.setAuth(true);
        request(8, "a", "1");
        Request json = server.requests.get(1);
        assertEquals("{\"a\":\"1\"}", json.body());
        assertEquals("tests", json.headers().getFirst("X-Client"));
        assertEquals("Basic dXNlcjpzZWNyZXQ=", json.headers().getFirst("Authorization"));
        assertEquals("application/json", json.headers().getFirst("Content-type"));
    }

    /** A gzip reply (Content-Encoding gzip) is inflated before parsing. */
    @Test
    public void gzipReplyIsInflated() {
        server.gzip = true;
        server.reply = "{\"code\":0,\"data\":\"压缩\"}";
        assertEquals("压缩", request(7).getRe());
    }

    /** With no server the error "网络不给力" is toasted and getResult is not called. */
    @Test
    public void noServerToastsOfflineAndSkipsGetResult() throws Exception {
        // Binds a free loopback port and closes it before the request, so the address has nothing
        // listening and the connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            app.base = "http://127.0.0.1:" + closed.getLocalPort();
        }
        screen.getData(7, null, true);
        // Waits on the indicator being dismissed, since a failed request never reaches getResult.
        TestSupport.waitFor(() -> app.loading.dismissed == 1);
        assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.results.isEmpty());
    }

    /** Replies with an error status free their connections: more of them than the pool holds, then a reply. */
    @Test
    public void errorStatusesReleaseTheirConnections() {
        server.status = 500;
        // Fourteen error replies in a row: seven GETs, then seven POSTs once i passes 7. If an
        // error reply kept its connection, the request after the loop would find none free.
        for (int i = 1; i <= 14; i++) {
            // Effectively final copy of i for the lambda.
            int toasts = i;
            screen.setPost(i > 7);
            screen.getData(7, null, false);
            // Waiting for each toast keeps the requests one at a time.
            TestSupport.waitFor(() -> ShadowToast.shownToastCount() == toasts);
        }
        server.status = 200;
        assertTrue(request(7).isSu());
    }

    /** Code 0 succeeds, any other code is an error: its data is toasted, getResult is not called. */
    @Test
    public void nonZeroCodeIsAnErrorToasted() {
        server.reply = "{\"code\":1,\"data\":\"refused\"}";
        screen.getData(7, null, false);
        TestSupport.waitFor(() -> "refused".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.results.isEmpty());

        server.reply = "{\"code\":0,\"data\":\"fine\"}";
        assertTrue(request(7).isSu());
        // Still one toast: the successful reply adds none.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** The check asks request 1001, caches the answer and prompts when newer; the next check prompts from the cache. */
    @Test
    public void updateCheckAsksCachesAndPrompts() {
        server.reply = "{\"code\":0,\"data\":{\"versionCode\":101}}";
        UpdateUtil.getInstance(screen).rulConnection(true);
        TestSupport.waitFor(() -> app.update.shown == 1);
        assertEquals("/r1001", server.requests.get(0).uri());
        // The data object is cached as a JSON string under "udate", the key used as it stands.
        assertEquals("{\"versionCode\":101}", screen.getSharedPreferences(screen.getPackageName(),
                Context.MODE_PRIVATE).getString("udate", ""));

        // Answered from the cache. There is no wait, and the request count stays at 1.
        UpdateUtil.getInstance(screen).rulConnection(true);
        assertEquals(2, app.update.shown);
        assertEquals(1, server.requests.size());
    }

    /** A check asked by a later activity goes through that activity (here one that posts). */
    @Test
    public void updateCheckGoesThroughTheAskingActivity() {
        server.reply = "{\"code\":0,\"data\":{\"versionCode\":99}}";
        // The instance is first made with screen. The later getInstance(next) must move it to
        // next, which the POST shows.
        UpdateUtil.getInstance(screen);
        Screen next = Robolectric.buildActivity(Screen.class).setup().get();
        next.setPost(true);
        UpdateUtil.getInstance(next).rulConnection(false);
        TestSupport.waitFor(() -> server.requests.size() == 1);
        assertEquals("POST", server.requests.get(0).method());
    }

    /** Only a version code above the app's (100) prompts: equal and older do not. */
    @Test
    public void updatePromptsOnlyForNewerVersion() {
        for (int code : new int[] {99, 100, 101}) {
            // Clears the singleton so each code is fetched, not taken from the cache.
            UpdateUtil.instance = null;
            server.reply = "{\"code\":0,\"data\":{\"versionCode\":" + code + "}}";
            UpdateUtil.getInstance(screen).rulConnection(true);
            // Waits on the cache write, since an equal or older version gives no prompt to wait
            // for.
            TestSupport.waitFor(() -> screen.getSharedPreferences(screen.getPackageName(), Context.MODE_PRIVATE)
                    .getString("udate", "").contains("" + code));
            // app.update.shown is never reset, so the ascending order matters: 99 and 100 leave it
            // at 0, and 101 makes it 1.
            assertEquals(code > 100 ? 1 : 0, app.update.shown);
        }
    }
}
