/*
 * Walks the app's first-run screens under Robolectric with native graphics: splash, subscription
 * offer, the splash's native ad, the interstitial and the wallpaper catalogue. next builds
 * whichever activity the current one started. Host.idleUntil waits for each screen's key view.
 * shot renders a window to a numbered PNG under target/screens and prints its visible texts. The
 * steps must run in this order, since each screen is reached from the one before it.
 */
package com.ixdalor.screencall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start example (not part of the test run): starts the app from its launcher activity with the
 * stand-in servers running, lets the splash run its course and saves a screenshot of each screen it
 * reaches under target/screens, printing the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    /**
     * Counts screenshots, so the file names sort in the order they were taken.
     */
    private int shots;

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The lifecycle provider, the local wallpaper server and the store's billing service are
        // set up before the first activity starts.
        Host.createProviders();
        Host.server();
        Host.installStore();
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity is found from the manifest's launch intent and loaded by its class
        // name.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        shot(splash, "splash");

        // With the ads loaded the splash offers the subscription.
        Activity subscribe = next(splash);
        Host.idleUntil(() -> subscribe.findViewById(R.id.llMain).isShown());
        shot(subscribe, "subscribe");
        subscribe.findViewById(R.id.ivClose).performClick();
        // The splash started the subscription screen for a result; here the splash is handed a
        // cancel for that intent by hand. This also consumes the intent, so the later next(splash)
        // reaches the main screen.
        shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        // Back on the splash: its native ad, then the interstitial on close.
        Host.idleUntil(() -> splash.findViewById(R.id.slAd).isShown());
        shot(splash, "splash-ad");
        splash.findViewById(R.id.close).performClick();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The interstitial is a Dialog, so its decor view is captured instead of an activity
        // window.
        Dialog ad = ShadowDialog.getLatestDialog();
        shot(ad.getWindow().getDecorView(), "interstitial");
        ad.dismiss();

        Activity main = next(splash);
        Host.idleUntil(() -> main.findViewById(R.id.rvWallpapers).isShown()
                && ((ImageView) main.findViewById(R.id.ivImage)).getDrawable() != null);
        shot(main, "catalogue");
    }

    /**
     * Waits until from has started an activity, then builds and sets up that activity from the
     * same intent. peek leaves the intent queued, so calling next again on the same activity
     * returns the same screen until something consumes the intent.
     */
    private Activity next(Activity from) {
        Host.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).peekNextStartedActivity();
        try {
            return Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void shot(Activity activity, String name) throws IOException {
        shot(activity.getWindow().getDecorView(), name);
    }

    private void shot(View root, String name) throws IOException {
        // Waits for layout, since a bitmap cannot be created with a width of 0.
        Host.idleUntil(() -> root.getWidth() > 0);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The third shot, named splash-ad, goes to target/screens/03-splash-ad.png, for example.
        File file = new File("target/screens", String.format("%02d-%s.png", ++shots, name));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen " + name + " (" + file + "):" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden view is skipped together with all of its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
