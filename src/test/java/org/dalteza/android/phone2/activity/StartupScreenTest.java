/*
 * Checks the promo video screen. The video file follows the default locale, the language buttons
 * switch it, and picture-in-picture hides the bars. open starts the StubServer before building the
 * screen so the player has a source to fetch. video reports the last path segment of the current
 * media item, and bars encodes the visibility of the toolbar, the footer and the button row as
 * three letters. Locale.setDefault is JVM-wide, so @After puts it back to US after the Japanese
 * test changes it.
 */
package org.dalteza.android.phone2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.Locale;

import org.dalteza.android.phone2.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartupScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void english() {
        Locale.setDefault(Locale.US);
    }

    private StartupScreen open() throws Exception {
        StubServer.start();
        return Robolectric.buildActivity(StartupScreen.class, new Intent(app, StartupScreen.class)).setup().get();
    }

    private static Player player(StartupScreen screen) {
        return ((PlayerView) screen.findViewById(R.id.playerView)).getPlayer();
    }

    private static String video(StartupScreen screen) {
        return player(screen).getCurrentMediaItem().playbackProperties.uri.getLastPathSegment();
    }

    /** Toolbar, footer and the two video buttons: 'V' visible, 'G' gone. */
    private static String bars(StartupScreen screen) {
        StringBuilder out = new StringBuilder();
        for (int id : new int[]{R.id.toolbar, R.id.footerLayout, R.id.linearlayout}) {
            out.append(screen.findViewById(id).getVisibility() == View.VISIBLE ? 'V' : 'G');
        }
        return out.toString();
    }

    @Test
    public void playsTheVideoForTheLanguageSwitchesOnTheButtonsAndGoesPictureInPicture() throws Exception {
        StartupScreen screen = open();
        assertEquals("Promo-PV_en.mp4", video(screen));
        // The player's own thread waits on the clock, which advances as the main looper idles for a
        // while; the half-second clip is then read (READY) and may play to its end.
        for (int i = 0; i < 1000 && player(screen).getPlaybackState() == Player.STATE_BUFFERING; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(5);
        }
        // The clip's duration, 500 ms, is known only after the file has been read.
        assertEquals(500, player(screen).getDuration());

        ViewGroup buttons = screen.findViewById(R.id.linearlayout);
        // Child 1 of the button row selects the Japanese video and child 0 the English one.
        buttons.getChildAt(1).performClick();
        assertEquals("Promo-PV_jp.mp4", video(screen));
        buttons.getChildAt(0).performClick();
        assertEquals("Promo-PV_en.mp4", video(screen));

        assertEquals("VVV", bars(screen));
        // Choosing the menu item only enters picture-in-picture; the bars stay until the
        // mode-changed callback below.
        shadowOf(screen).clickMenuItem(R.id.pipMode);
        assertTrue(screen.isInPictureInPictureMode());
        // The system then tells the activity that it is in picture-in-picture.
        screen.onPictureInPictureModeChanged(true, new Configuration());
        assertEquals("GGG", bars(screen));
    }

    @Test
    public void japaneseDeviceGetsTheJapaneseVideoAndLeavingPictureInPictureBringsTheBarsBack() throws Exception {
        Locale.setDefault(Locale.JAPAN);
        StartupScreen screen = open();
        assertEquals("Promo-PV_jp.mp4", video(screen));
        // Entering and then leaving picture-in-picture restores all three bars.
        screen.onPictureInPictureModeChanged(true, new Configuration());
        screen.onPictureInPictureModeChanged(false, new Configuration());
        assertEquals("VVV", bars(screen));
    }
}
