/*
 * Checks that launching SplashActivity starts PlaylistLoginActivity, and that the login activity
 * can be built from that same intent.
 */
package com.ixsalin.iptv.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void theLauncherOpensTheLoginScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PlaylistLoginActivity.class.getName(), next.getComponent().getClassName());
        // Building the login screen from the captured intent fails the test if that activity
        // throws while it starts.
        Robolectric.buildActivity(PlaylistLoginActivity.class, next).setup();
    }
}
