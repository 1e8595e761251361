/*
 * Sends play-key broadcasts to the app and checks that full presses alternate between opening
 * PhoneScreen and killing the app's background package. pressPlay broadcasts a key-down and then a
 * key-up, idling the main looper after each so the receiver runs. It then reads both possible
 * outcomes and requires exactly one. Resetting ShadowActivityManager clears the recorded kill so
 * the next press is judged on its own. The first press's outcome is not fixed, so the test only
 * requires the alternation.
 */
package org.dalteza.android.phone2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowActivityManager activityManager = shadowOf(app.getSystemService(ActivityManager.class));

    /** Presses and releases the play key; true when that opened PhoneScreen, false when it killed the app. */
    private boolean pressPlay() {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_MEDIA_PLAY)));
            ShadowLooper.idleMainLooper();
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        String killed = activityManager.getBackgroundPackage();
        ShadowActivityManager.reset();
        // Exactly one of the two outcomes happens on each press, never both and never neither.
        assertTrue((started == null) != (killed == null));
        if (started == null) {
            assertEquals("org.dalteza.android.phone2", killed);
            return false;
        }
        // Firebase and RECORD_AUDIO are set up before PhoneScreen is built from the intent the
        // receiver started; the screen must come up in alone mode.
        FirebaseApp.initializeApp(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(Robolectric.buildActivity(PhoneScreen.class, started).setup().get().isAlone());
        return true;
    }

    @Test
    public void playKeyReleasesAlternatelyOpenPhoneScreenAndKillTheApp() {
        boolean opened = pressPlay();
        assertEquals(!opened, pressPlay());
        assertEquals(opened, pressPlay());
    }
}
