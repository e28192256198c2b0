/*
 * Checks App's start under Robolectric. The running app must have a non-empty user id. A second
 * App started on the same base context must read back that same id rather than make a new one.
 */
package com.ixdalor.screencall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startBuildsTheGraphAndKeepsOneUserIdAcrossStarts() {
        App first = (App) RuntimeEnvironment.getApplication();
        String id = first.getKeyStorage().getUserId();
        assertFalse(id.isEmpty());

        // A second start of the app on the same storage reuses the stored id.
        App second = new App();
        // attachBaseContext is protected, so it is called by reflection. Sharing the first app's
        // base context gives both instances the same storage.
        ReflectionHelpers.callInstanceMethod(second, "attachBaseContext",
                ClassParameter.from(Context.class, first.getBaseContext()));
        second.onCreate();
        assertEquals(id, second.getKeyStorage().getUserId());
    }
}
