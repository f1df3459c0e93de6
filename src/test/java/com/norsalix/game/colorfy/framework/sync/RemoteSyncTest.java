/*
 * Builds an in-memory remote folder from the shipped assets, with one new picture and two list
 * files whose versions are bumped. It serves that folder from a local HTTP server that sends ETag
 * and Last-Modified validators, and points the sync URL at it. The test waits for the catalog to
 * load twice, then checks that exactly the four changed files were downloaded and the new picture
 * was written under the files folder. After that it runs onCreate again and checks that only the
 * index is asked for and that nothing new is downloaded.
 */
package com.norsalix.game.colorfy.framework.sync;

import android.app.Application;

import com.ihs.commons.config.ConfigManager;
import com.ihs.commons.notification.NotificationCenter;
import com.norsalix.game.colorfy.AppHost;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureCatalog;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Remote picture sync: with Folder_Sync_Url set, the Application syncs the remote folder after the
 * first-run install; the changed files land in the resource folder, reach the DB and the catalog
 * shows the new picture. The next start asks again conditionally and downloads nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSyncTest {

    /**
     * A fixed Last-Modified is sent with every file; an If-Modified-Since on or after it counts as
     * unchanged.
     */
    private static final String LAST_MODIFIED = "Mon, 01 Jan 2024 00:00:00 GMT";

    /**
     * This maps a path relative to /remote/, for example "Pictures/kite.png", to its bytes; a path
     * with no entry is answered with 404.
     */
    private final Map<String, byte[]> remote = new HashMap<>();
    /**
     * Every requested path is kept in arrival order, including those answered with 304 or 404; the
     * restart check reads its size and its fifth entry.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Only paths answered with a full 200 body are kept here.
     */
    private final List<String> downloads = new CopyOnWriteArrayList<>();

    /** A static file server with validators: 304 when If-None-Match (or, without it, If-Modified-Since) matches. */
    private void serve(HttpExchange ex) throws IOException {
        // The context is registered on /remote/, so every path reaching this handler carries that
        // prefix.
        String path = ex.getRequestURI().getPath().substring("/remote/".length());
        requests.add(path);
        byte[] body = remote.get(path);
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        // The tag comes from the content hash, so the same bytes always give the same tag and a
        // client that stored it gets 304 next time.
        String etag = "\"" + Integer.toHexString(Arrays.hashCode(body)) + "\"";
        ex.getResponseHeaders().set("ETag", etag);
        ex.getResponseHeaders().set("Last-Modified", LAST_MODIFIED);
        String noneMatch = ex.getRequestHeaders().getFirst("If-None-Match");
        String modifiedSince = ex.getRequestHeaders().getFirst("If-Modified-Since");
        // If-None-Match takes precedence, and its comma-separated list, with W/ removed, must
        // contain the tag. Only when it is absent is If-Modified-Since compared; for example, a
        // value equal to LAST_MODIFIED is not before it, so it counts as unchanged.
        boolean unchanged = noneMatch != null
                ? Arrays.asList(noneMatch.replace("W/", "").split("\\s*,\\s*")).contains(etag)
                : modifiedSince != null && !ZonedDateTime.parse(modifiedSince, DateTimeFormatter.RFC_1123_DATE_TIME)
                .isBefore(ZonedDateTime.parse(LAST_MODIFIED, DateTimeFormatter.RFC_1123_DATE_TIME));
        if (unchanged) {
            ex.sendResponseHeaders(304, -1);
            ex.close();
            return;
        }
        downloads.add(path);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Reads one shipped file under assets/resource/ fully into memory.
     */
    private static byte[] asset(Application app, String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = app.getAssets().open("resource/" + path)) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    private static List<String> autoRefreshIds() {
        List<String> ids = new ArrayList<>();
        for (PaintingPicture p : PictureCatalog.getCatalog().getAutoRefreshPictures()) {
            ids.add(p.getId());
        }
        return ids;
    }

    @Test
    public void remoteFolderAddsPictureOnceAndNextSyncDownloadsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The remote folder: the shipped one plus a new picture "kite.png" and the two changed lists.
        JSONObject index = new JSONObject(new String(asset(app, "index.json"), "UTF-8"));
        // Only kite.png and the two lists with v raised to 2 differ from the shipped index; the
        // download check expects exactly those plus the index itself.
        index.getJSONObject("Pictures").put("kite.png", new JSONObject().put("v", "1"));
        index.getJSONObject("Config").getJSONObject("picture_auto_refresh.csv").put("v", "2");
        index.getJSONObject("Config").getJSONObject("refresh_main.csv").put("v", "2");
        remote.put("index.json", index.toString().getBytes("UTF-8"));
        // The shipped text is trimmed before kite.png's row is appended, so its trailing newline
        // leaves no empty row in between.
        remote.put("Config/picture_auto_refresh.csv",
                (new String(asset(app, "Config/picture_auto_refresh.csv"), "UTF-8").trim() + "\nkite.png,kite.png,TRUE,normal\n").getBytes("UTF-8"));
        // This inserts kite.png right after the first "id" line break; replaceFirst leaves any
        // later match alone.
        remote.put("Config/refresh_main.csv",
                new String(asset(app, "Config/refresh_main.csv"), "UTF-8").replaceFirst("id\n", "id\nkite.png\n").getBytes("UTF-8"));
        // kite.png reuses house.png's bytes; only its name is new.
        remote.put("Pictures/kite.png", asset(app, "Pictures/house.png"));
        // This fills in every other file the index lists with the shipped bytes, so requests for
        // them find a body instead of a 404.
        for (String dir : Arrays.asList("Config", "Pictures")) {
            for (java.util.Iterator<String> it = index.getJSONObject(dir).keys(); it.hasNext(); ) {
                String name = dir + "/" + it.next();
                if (!remote.containsKey(name)) {
                    remote.put(name, asset(app, name));
                }
            }
        }

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/remote/", this::serve);
        server.start();
        try {
            ConfigManager.set("http://127.0.0.1:" + server.getAddress().getPort() + "/remote/",
                    "Application", "Description", "Folder_Sync_Url");
            AtomicInteger loads = new AtomicInteger();
            // The counter ends at 2 after the startup load and the load after the sync; the wait
            // below needs both.
            NotificationCenter.addObserver("picture_init_finished", (name, b) -> loads.incrementAndGet());

            assertTrue("the catalog reloads with the new picture",
                    AppHost.waitFor(() -> loads.get() == 2 && autoRefreshIds().contains("kite.png")));
            assertEquals(new HashSet<>(Arrays.asList("index.json", "Config/picture_auto_refresh.csv",
                    "Config/refresh_main.csv", "Pictures/kite.png")), new HashSet<>(downloads));
            // The size check catches a file downloaded twice, which the set comparison alone would
            // hide.
            assertEquals(4, downloads.size());
            // This is the 10 auto-refresh pictures including kite.png; the same count is expected
            // again after the restart.
            assertEquals(10, autoRefreshIds().size());
            assertTrue(PictureCatalog.getCatalog().getPicture("kite.png").isFree());
            assertArrayEquals(remote.get("Pictures/kite.png"),
                    Files.readAllBytes(new File(app.getFilesDir(), "resource/Pictures/kite.png").toPath()));

            // The next start, after the sync interval: the index is asked for with its validators and is unchanged.
            Thread.sleep(1100);
            // Running onCreate again on the same Application triggers the startup sync a second
            // time.
            app.onCreate();
            // The first sync made four requests, so a fifth request is the restart's, and it is
            // read at index 4 below.
            assertTrue(AppHost.waitFor(() -> requests.size() == 5));
            // The main looper is pumped for about 0.4 s after that request, so any follow-up
            // download would have time to arrive before the counts are checked.
            for (int i = 0; i < 10; i++) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            assertEquals("index.json", requests.get(4));
            assertEquals("the second sync downloads nothing", 4, downloads.size());
            assertEquals(10, autoRefreshIds().size());
        } finally {
            server.stop(0);
        }
    }
}
