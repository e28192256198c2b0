package com.ixdalor.screencall.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.caltalia.sdk.Caltalia;
import com.ixdalor.screencall.App;
import com.ixdalor.screencall.Host;

import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.WallpaperServer;

/** Caltalia at app start: it keeps the user id and its reports reach the server, also when it is down at first. */
@RunWith(RobolectricTestRunner.class)
public class CaltaliaStartTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final String id = app.getKeyStorage().getUserId();

    /** App's start (done before this test) keeps the id and sends its start report; syncPurchases sends one more. */
    @Test
    public void startReportAndPurchaseSyncReachTheServer() {
        WallpaperServer server = Host.server();
        assertEquals(id, Caltalia.userId());
        waitFor(() -> reportsOf(server).size() == 1);
        assertTrue(reportsOf(server).get(0).contains("\"key\":\"caltalia-key\""));
        Caltalia.syncPurchases();
        waitFor(() -> reportsOf(server).size() == 2);
    }

    /** A start while no server listens at the endpoint: the report is sent again and arrives once one does. */
    @Test
    public void startReportWaitsForTheServer() throws Exception {
        Host.server(); // earlier reports in the SDK's queue get through
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo
                .metaData.putString("com.caltalia.sdk.ENDPOINT", "http://127.0.0.1:" + port + "/caltalia/");
        long waits = waits();
        App restarted = new App();
        ReflectionHelpers.callInstanceMethod(restarted, "attachBaseContext",
                ClassParameter.from(Context.class, app.getBaseContext()));
        restarted.onCreate();

        waitFor(() -> waits() > waits); // the first send failed and waits
        WallpaperServer server = WallpaperServer.start(port);
        try {
            waitFor(() -> reportsOf(server).size() == 1);
        } finally {
            server.stop();
        }
    }

    private static long waits() {
        return ShadowLog.getLogsForTag("Caltalia").stream().filter(log -> log.msg.startsWith("sleep for")).count();
    }

    private List<String> reportsOf(WallpaperServer server) {
        return server.reports().stream().filter(body -> body.contains(id)).collect(Collectors.toList());
    }

    /** Waits up to a minute: a report that failed is sent again 15 s or more later. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("not reached in 60 s", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
