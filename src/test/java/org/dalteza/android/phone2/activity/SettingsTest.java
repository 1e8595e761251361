/*
 * Drives the preference screen the way a user would and reads the results back through
 * Settings.Prefs. click finds a preference row by key in the list adapter, performs the item click
 * and idles the main looper. An unknown key fails with that key as the message. pickSpeed opens
 * the speed entry's dialog and picks an item by index. enabledAt overwrites Build.VERSION.SDK_INT
 * by reflection, opens a fresh screen, and restores the real value in finally so later tests see
 * the true level.
 */
package org.dalteza.android.phone2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Settings open() {
        return Robolectric.buildActivity(Settings.class, new Intent(app, Settings.class)).setup().get();
    }

    private static void click(Settings screen, String key) {
        ListView list = screen.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                // The row view is taken from the adapter because the list may not have laid its
                // children out yet.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(key);
    }

    private static void pickSpeed(Settings screen, int choice) {
        click(screen, "speed");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changedValuesAreReadBackAndTheInitEntryOpensInit() {
        Settings screen = open();
        // Three levels up from the list is the screen's root, whose first child must be the
        // Toolbar.
        ViewGroup root = (ViewGroup) screen.findViewById(android.R.id.list).getParent().getParent().getParent();
        assertTrue(root.getChildAt(0) instanceof Toolbar);

        // Each click toggles a switch: the vibrator starts on and goes off, multi notification
        // starts off and goes on, and a second vibrator click turns it back on.
        click(screen, "usevibrator");
        click(screen, "usemulti_notification");
        assertFalse(Settings.Prefs.isVibrator(app));
        assertTrue(Settings.Prefs.isMultiNotification(app));
        click(screen, "usevibrator");
        assertTrue(Settings.Prefs.isVibrator(app));
        // Item 0 maps to a multiplier of 1.7 and item 4 to 0.3; both are compared with zero
        // tolerance.
        pickSpeed(screen, 0);
        assertEquals(1.7f, Settings.Prefs.getSpeedMultiplier(app), 0f);
        pickSpeed(screen, 4);
        assertEquals(0.3f, Settings.Prefs.getSpeedMultiplier(app), 0f);

        click(screen, "initSettings");
        assertEquals(Init.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Which of: watch talk, watch phone, glasses, lock screen, vibrator are enabled on that API level. */
    private String enabledAt(int sdk) {
        int real = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            Settings screen = open();
            StringBuilder enabled = new StringBuilder();
            // The key order fixes the character order of the result, so "+++-+" means only the
            // lock-screen entry is disabled.
            for (String key : new String[]{"usewear_talk", "usewear_phone", "useseg_talk", "uselockscreen", "usevibrator"}) {
                enabled.append(screen.findPreference(key).isEnabled() ? '+' : '-');
            }
            return enabled.toString();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", real);
        }
    }

    @Test
    public void entriesTheDeviceCannotUseAreDisabled() {
        assertEquals("+++++", enabledAt(35));
        assertEquals("+++-+", enabledAt(20));
        // At level 17 only the vibrator entry remains enabled.
        assertEquals("----+", enabledAt(17));
    }
}
