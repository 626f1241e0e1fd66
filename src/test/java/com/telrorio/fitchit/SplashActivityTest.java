/*
 * Checks that the splash screen starts nothing during its first half second, then finishes after
 * one second and opens Help when no user id is stored, or HomeActivity when one is. Both tests
 * share startAfterDelay, which advances the paused main looper in two half-second steps.
 */
package com.telrorio.fitchit;

import android.content.Intent;
import android.os.Looper;

import com.telrorio.fitchit.Activity.Help;
import com.telrorio.fitchit.Activity.HomeActivity;
import com.telrorio.fitchit.Classs.SharePref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash waits one second, then opens Help or HomeActivity and finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Intent startAfterDelay(SplashActivity splash) {
        // The first 500 ms proves nothing launches early; the second step below reaches the
        // one-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(splash.isFinishing());
        // Returns the recorded launch intent so each test can compare its target class.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutUserOpensHelp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(Help.class.getName(), startAfterDelay(splash).getComponent().getClassName());
    }

    @Test
    public void withStoredUserOpensHome() {
        // The id is committed synchronously before the activity is built, so it is already stored
        // when the splash picks its target.
        SharePref.getSharePref(RuntimeEnvironment.getApplication()).edit()
                .putString(SharePref.USER_ID, "1").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), startAfterDelay(splash).getComponent().getClassName());
    }
}
