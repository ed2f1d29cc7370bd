/*
 * Supplies the framework with what it needs in tests: an application with a ParseImpl, a counting
 * loading indicator and update prompt, a minimal activity, and a loopback HTTP server. A test
 * points App.base at Server.base(), so requests built by getHttpUrl reach the server. The server
 * records each request and answers with whatever reply, status and gzip setting the test has
 * chosen. Screen keeps copies of the messages its getResult receives, so a test can inspect them
 * after the looper runs.
 */
package com.solrolin.reposeours;

import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.solrolin.framework.BaseActivity;
import com.solrolin.framework.FrameworkApplication;
import com.solrolin.framework.LoadingDataImpl;
import com.solrolin.framework.ParseImpl;
import com.solrolin.framework.Result;
import com.solrolin.framework.Updata;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** The framework's caller in the tests: application, ParseImpl, indicators, activity and a loopback HTTP server. */
public final class FrameworkHarness {

    /** Hands the framework its ParseImpl (names and values in pairs, request N at base + "/rN"), loading indicator and update prompt. */
    public static class App extends FrameworkApplication<Object> {
        /**
         * Must be set before a request is made, because getHttpUrl prefixes every URL with it.
         */
        public String base;
        public final Indicator loading = new Indicator();
        public final Indicator update = new Indicator();

        private final ParseImpl parse = new ParseImpl() {
            @Override
            public List<NameValuePair> InitObject(int type, List<Object> objs) {
                List<NameValuePair> pairs = new ArrayList<>();
                // Pairs consecutive objects as name and value; an odd last object is dropped and
                // null gives no pairs, so ["a", 1, "b"] yields only a=1.
                for (int i = 0; objs != null && i + 1 < objs.size(); i += 2) {
                    pairs.add(new BasicNameValuePair(String.valueOf(objs.get(i)), String.valueOf(objs.get(i + 1))));
                }
                return pairs;
            }

            @Override
            public String getHttpUrl(int type) {
                // Request type 5 goes to base + "/r5".
                return base + "/r" + type;
            }

            @Override
            public Result<?> ParseObject(int type, String json) {
                // Type 1001 parses into Result<Updata>, every other type into Result<String>.
                return getResult(json, type == 1001 ? new TypeToken<Result<Updata>>() { }.getType()
                        : new TypeToken<Result<String>>() { }.getType());
            }

            @Override
            public String getKey() {
                return "user:secret";
            }

            @Override
            public List<NameValuePair> setHeader() {
                List<NameValuePair> headers = new ArrayList<>();
                // Every request carries this header, so tests can check that it reached the
                // server.
                headers.add(new BasicNameValuePair("X-Client", "tests"));
                return headers;
            }
        };

        @Override
        public void onCreate() {
            // Both indicators are registered before super.onCreate, so they are already set when
            // the framework's own startup runs.
            setImpl(loading);
            setUpdateImpl(update);
            super.onCreate();
        }

        @Override
        public ParseImpl getParseImpl() {
            return parse;
        }

        @Override
        public String getCacheName() {
            return "FrameworkTest";
        }
    }

    /** A loading indicator or update prompt that counts what it is asked. */
    public static class Indicator implements LoadingDataImpl {
        public int shown;
        public int dismissed;

        @Override
        public void show(String tips) {
            shown++;
        }

        @Override
        public void dismissAllowingStateLoss() {
            dismissed++;
        }

        @Override
        public boolean isCanVisible() {
            // Visible while shows outnumber dismissals: shown 2 and dismissed 1 gives true, 1 and
            // 1 gives false.
            return shown > dismissed;
        }
    }

    /** An activity of the framework on the app's main layout, recording what reaches getResult. */
    public static class Screen extends BaseActivity {
        public final List<Message> results = new ArrayList<>();

        @Override
        public int getLayoutId() {
            return R.layout.activity_main;
        }

        @Override
        public int getParentId() {
            return R.id.content_frame;
        }

        @Override
        public void setTitleBg() {
        }

        @Override
        public void getResult(Message msg) {
            // Stores a copy, since the Message passed in can be recycled once handling returns.
            results.add(Message.obtain(msg));
        }
    }

    /** A request the server got. */
    public record Request(String method, String uri, Headers headers, String body) { }

    /** A JDK HTTP server on loopback: replies reply (gzipped when gzip) with status to /rN and serves image at /img.png. */
    public static class Server implements AutoCloseable {
        /**
         * Server threads add to these fields while the test thread reads or sets them, hence the
         * thread-safe list and the volatile fields.
         */
        public final List<Request> requests = new CopyOnWriteArrayList<>();
        /**
         * The default reply is a code 0 result with data "ok".
         */
        public volatile String reply = "{\"code\":0,\"data\":\"ok\"}";
        public volatile boolean gzip;
        public volatile int status = 200;
        public volatile byte[] image;
        private final HttpServer http;

        public Server() throws Exception {
            // Port 0 lets the system pick a free port; base() reads back the one chosen.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", exchange -> {
                // The body is read on every path, the image path included.
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                // The image path is neither recorded nor gzipped.
                if (exchange.getRequestURI().getPath().equals("/img.png")) {
                    out = image;
                } else {
                    requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                            exchange.getRequestHeaders(), body));
                    // Compresses the reply and marks it with Content-Encoding, so the client
                    // receives a gzip-encoded body.
                    if (gzip) {
                        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                        try (GZIPOutputStream zip = new GZIPOutputStream(zipped)) {
                            zip.write(out);
                        }
                        out = zipped.toByteArray();
                        exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                    }
                }
                // The configured status applies to both paths, sent with the exact body length.
                exchange.sendResponseHeaders(status, out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            });
            http.start();
        }

        public String base() {
            return "http://127.0.0.1:" + http.getAddress().getPort();
        }

        @Override
        public void close() {
            // Stops at once, with no delay for exchanges in progress.
            http.stop(0);
        }
    }
}
