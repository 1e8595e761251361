/*
 * Waits for the splash screen to finish and checks that it opens the home screen (AboutRunError)
 * exactly once, including after a recreation. Each test polls for up to 800 rounds of a 25 ms real
 * sleep plus a main-looper idle, about 20 seconds at most, so the splash thread's posted work can
 * run. A last idle then runs anything posted just before the finish.
 */
package org.dalteza.android.phone2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ProgressBar;

import org.dalteza.android.phone2.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TopScreenTest {
    @Test
    public void progressRunsToTheEndThenHomeOpens() throws Exception {
        TopScreen activity = Robolectric.buildActivity(TopScreen.class).setup().get();
        ProgressBar bar = activity.findViewById(R.id.progressBarHorizontal);
        // The splash thread starts home, then finishes the splash.
        for (int i = 0; i < 800 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutRunError.class.getName(), next.getComponent().getClassName());
        // The bar's secondary progress has reached its maximum by the time home opens.
        assertEquals(bar.getMax(), bar.getSecondaryProgress());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSplashRecreatedByARotationOpensHomeOnce() throws Exception {
        ActivityController<TopScreen> controller = Robolectric.buildActivity(TopScreen.class).setup();
        // Recreating the splash, as a rotation would, must not start a second home screen.
        controller.recreate();
        TopScreen activity = controller.get();
        for (int i = 0; i < 800 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        assertEquals(AboutRunError.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The only start is the one read from the recreated activity; the application has nothing
        // more queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
