/*
 * Tests PaintTba's event upload against a local HttpServer on the loopback address. setUp points
 * the singleton's url field at that server and grabs its eventBox; the handler queues each posted
 * body in bodies and replies with the status held in answer. Each test stores events, triggers an
 * upload, reads the posted JSON array with sent(), then uses until() to wait for the callback that
 * deletes or marks stored events. Because PaintTba.INSTANCE and its box outlive each test, setUp
 * first lets late callbacks from earlier tests finish and only then empties the box.
 */
package com.talriren.tba;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.talriren.proxy.android.vpn.AppRun;
import com.talriren.tba.data.EventParam;

import config.ConfigTest;
import config.LaunchConfig;
import io.objectbox.Box;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import user.UserIdProvider;

@RunWith(RobolectricTestRunner.class)
public class PaintTbaTest {
    /**
     * One instance is shared by every test here, so its url and stored events persist between
     * tests.
     */
    private static final PaintTba TBA = PaintTba.INSTANCE;
    private final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
    /**
     * Set on the test thread and read on the server's handler thread, hence volatile; 500 makes
     * the server refuse uploads.
     */
    private volatile int answer = 200;
    private HttpServer server;
    private Box<EventParam> box;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        AppRun.resetState();
        // Port 0 lets the system pick a free port, which is read back through getAddress when
        // building the url.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/tba/events", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(answer, -1);
            exchange.close();
        });
        server.start();
        // Set by reflection so that PaintTba's uploads reach this server.
        field("url").set(TBA, "http://localhost:" + server.getAddress().getPort());
        box = (Box<EventParam>) field("eventBox").get(TBA);
        // Six rounds of 50 ms give late callbacks about 300 ms before the box is emptied.
        for (int i = 0; i < 6; i++) {  // uploads that earlier tests started report back on this looper
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Emptied only after the draining, so an earlier test's callback cannot change the box
        // this test counts.
        box.removeAll();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void flushSendsAtMost20RecentEventsAndDeletesAccepted() throws Exception {
        for (int i = 0; i < 22; i++) TBA.saveEvent(LaunchConfig.INSTANCE.launchEvent());
        EventParam old = new EventParam("{\"event\":\"old\"}");
        // Dated 49 hours earlier (49 × 3,600,000 = 176,400,000 ms), and never expected in an
        // upload.
        old.setDate(old.getDate() - 49L * 3600 * 1000);
        box.put(old);

        TBA.flushNow();
        assertEquals(20, sent().length());
        // 23 stored minus the 20 accepted leaves 3: the two recent events not yet sent, and the
        // old one.
        until(() -> box.count() == 3);
        AppRun.idle(30);
        JSONArray rest = sent();
        assertEquals(2, rest.length());
        assertFalse(rest.toString().contains("old"));
        // Only the old event is left; it is neither sent nor deleted.
        until(() -> box.count() == 1);
    }

    @Test
    public void refusedUploadCountsAFailureAndIsRetriedOnce() throws Exception {
        // Every upload in this test is refused.
        answer = 500;
        TBA.saveEvent(LaunchConfig.INSTANCE.launchEvent());
        TBA.flushNow();
        sent();
        // get(0) is the single saved event; the refused upload raises its fail count from 0 to 1.
        until(() -> box.getAll().get(0).getFailCount() == 1);
        AppRun.idle(30);
        sent();
        until(() -> box.getAll().get(0).getFailCount() == 2);
        AppRun.idle(30);
        // No third upload arrives within a second, and the event is still stored after its two
        // refusals.
        assertNull(bodies.poll(1, TimeUnit.SECONDS));
        assertEquals(1, box.count());
    }

    @Test
    public void installEventIsReportedOnce() throws Exception {
        // Clears what UserIdProvider stored, so the referrer below leads to an install upload, as
        // asserted next.
        ConfigTest.prefs(UserIdProvider.INSTANCE).edit().clear().commit();
        answer = 500;
        ConfigTest.referrer("utm_source=google-play");
        assertEquals("install", sent().getJSONObject(0).getString("event"));
        // The refused install stays stored and flagged as an install.
        until(() -> box.count() == 1 && box.getAll().get(0).isInstall());

        answer = 200;  // next launch: the listener reports it again, and now it arrives
        ConfigTest.referrer("utm_source=google-play");
        sent();
        // Waits until UserIdProvider reports the install as already handled.
        until(UserIdProvider.INSTANCE::cacheOldInstall);
        ConfigTest.referrer("utm_source=google-play");
        // An upload still arrives, but its array is empty.
        assertEquals(0, sent().length());  // the install is left out from now on

        // The copy kept from the refused upload must not hold back the other events.
        TBA.saveEvent(LaunchConfig.INSTANCE.launchEvent());
        TBA.flushNow();
        JSONArray batch = sent();
        // Only the new launch event is sent, not the stored install copy.
        assertEquals(1, batch.length());
        assertEquals("launch", batch.getJSONObject(0).getString("event"));
        // The box is empty afterwards, so the kept install copy has also been removed.
        until(() -> box.count() == 0);
    }

    private JSONArray sent() throws Exception {
        // Waits up to 10 seconds; null means no upload arrived, and the assertion fails.
        String body = bodies.poll(10, TimeUnit.SECONDS);
        assertNotNull("no upload arrived", body);
        return new JSONArray(body);
    }

    /** Runs the main looper until the upload's callback has done its work. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 seconds, idling the looper each round so that
        // posted callbacks run.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Fails if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    /**
     * getDeclaredField with setAccessible lets the tests read and write PaintTba's fields whatever
     * their access.
     */
    private static Field field(String name) throws NoSuchFieldException {
        Field f = PaintTba.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
