/*
 * Starts a local HTTP server on a free port that records each request as its method plus body,
 * turns the upload switch on and points the upload URL at the server. It then sets up and stops
 * the splash screen, waiting first for a session_start action and then for a session_end action to
 * be received. Every recorded post is parsed afterwards as one JSON object whose data array must
 * hold exactly one event with an action, the framework user id and a second-precision UTC
 * timestamp.
 */
package com.norsalix.game.colorfy.framework.ads;

import com.ihs.app.framework.AppFramework;
import com.ihs.commons.config.ConfigManager;
import com.norsalix.game.colorfy.AppHost;
import com.norsalix.game.colorfy.activities.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Event upload: with ESEnable on, the session events the Application's observers log are posted to ES_URL. */
@RunWith(RobolectricTestRunner.class)
public class EventLoggerTest {

    /**
     * This is copy-on-write because the server thread appends while the test thread iterates, both
     * in received and in the final loop.
     */
    private final List<String> posts = new CopyOnWriteArrayList<>();

    /**
     * This matches by substring on the raw body, so it finds only bodies written with no
     * whitespace around the colon.
     */
    private boolean received(String action) {
        for (String p : posts) {
            if (p.contains("\"action\":\"" + action + "\"")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sessionEventsArePostedToTheConfiguredUrl() throws Exception {
        // Port 0 lets the system pick a free port; the actual port is read back when the URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/log", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
            }
            // Entries are stored as the method, one space, then the body; the final loop relies on
            // that layout.
            posts.add(exchange.getRequestMethod() + " " + body.toString("UTF-8"));
            byte[] reply = "{\"meta\":{\"code\":200}}\n".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            ConfigManager.set(true, "Application", "FeatureSwitch", "ESEnable");
            ConfigManager.set("http://127.0.0.1:" + server.getAddress().getPort() + "/log", "Application", "ES_URL");

            AppHost.pauseFrames();
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            assertTrue("session start is uploaded", AppHost.waitFor(() -> received("session_start")));
            // session_end is awaited only after the activity has been paused and stopped.
            splash.pause().stop();
            assertTrue("session end is uploaded", AppHost.waitFor(() -> received("session_end")));

            for (String p : posts) {
                assertTrue(p, p.startsWith("POST {"));
                // substring(5) drops the five characters "POST " and leaves only the JSON body.
                JSONArray data = new JSONObject(p.substring(5)).getJSONArray("data");
                assertEquals(1, data.length());
                JSONObject e = data.getJSONObject(0);
                assertTrue(e.toString(), e.getString("action").length() > 0);
                assertEquals(AppFramework.getUserId(), e.getString("uid"));
                // The timestamp must have exactly year-month-day, T, hour:minute:second and Z: no
                // milliseconds and no numeric offset.
                assertTrue(e.getString("log_time").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
            }
        } finally {
            // The server is stopped with no delay in finally, so a failed assertion does not leave
            // the port bound.
            server.stop(0);
        }
    }
}
