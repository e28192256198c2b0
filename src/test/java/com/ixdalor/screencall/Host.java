package com.ixdalor.screencall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.BillingStore;
import standin.WallpaperServer;

/**
 * The host's part for tests and the start example: the stand-in servers on this machine and the store's
 * billing service registered as installed.
 */
public final class Host {
    /** The port of the base_url setting. */
    public static final int PORT = 8089;

    private static WallpaperServer server;

    private Host() {
    }

    /** Starts the wallpaper server stand-in once for the whole run. */
    public static synchronized WallpaperServer server() {
        if (server == null) {
            server = WallpaperServer.start(PORT);
        }
        return server;
    }

    /** Registers the store stand-in as the installed store's billing service. */
    public static BillingStore installStore() {
        Application app = RuntimeEnvironment.getApplication();
        BillingStore store = new BillingStore();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        ComponentName component = new ComponentName("com.android.vending", "standin.BillingStore");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, store);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = component.getPackageName();
        info.serviceInfo.name = component.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        return store;
    }

    /**
     * Creates the manifest's providers, which the system creates before App.onCreate and Robolectric
     * only on first use: lifecycle-process's initializer, which makes ProcessLifecycleOwner follow the
     * activities.
     */
    public static void createProviders() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "com.ixdalor.screencall.lifecycle-process");
    }

    /**
     * Runs the main looper, with the clock going on at about the real pace, until the condition holds:
     * for work that other threads hand back to it and for delayed messages.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
