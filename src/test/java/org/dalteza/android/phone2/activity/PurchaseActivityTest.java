/*
 * Checks the donation screen and how owned in-app items change other screens. The BillingClient
 * used here reports purchases recorded per test through recordPurchaseForTest, and the @After hook
 * clears them so no test inherits another's ownership. Each screen is opened through open, which
 * first initialises the default FirebaseApp. GoogleAccountPrefs flags are read back to show which
 * purchase the app recorded: an ordinary donation sets hasGoogleAccount, and the camera item sets
 * hasSecondGoogleAccount once the home screen loads the inventory.
 */
package org.dalteza.android.phone2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.FirebaseApp;

import org.dalteza.android.phone2.R;
import org.dalteza.android.phone2.util.AppUtil;
import org.dalteza.android.phone2.util.GoogleAccountPrefs;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
    /**
     * The seven purchase buttons that must all be enabled when nothing is owned.
     */
    private static final int[] DONATIONS = {R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.buttonSpCamera};
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void ownNothing() {
        BillingClient.clearPurchasesForTest();
    }

    private <T extends Activity> T open(Class<T> screen) {
        // The default FirebaseApp is set up before every screen is built.
        FirebaseApp.initializeApp(app);
        return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
    }

    private static Button button(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void unpaidDonationChangesNothingAndSupportOpensTheStore() {
        PurchaseActivity screen = open(PurchaseActivity.class);
        for (int id : DONATIONS) assertTrue(button(screen, id).isEnabled());
        // Clicking without a completed purchase leaves the button enabled, its label unchanged and
        // no account flag set, even after the main looper runs.
        button(screen, R.id.button3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button(screen, R.id.button3).isEnabled());
        assertEquals("Donate 2000", button(screen, R.id.button3).getText().toString());
        assertFalse(GoogleAccountPrefs.hasGoogleAccount(app));

        // The support button starts an ACTION_VIEW intent for another package's store page instead
        // of a purchase.
        button(screen, R.id.button2sp).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=org.dalteza.android.phone2.glass2",
                store.getDataString());
    }

    @Test
    public void boughtDonationIsDoneAndTheBannersHide() {
        // With nothing owned, the home screen shows its ad view, and hideAd leaves the footer
        // visible.
        AboutRunError before = open(AboutRunError.class);
        assertEquals(View.VISIBLE, before.findViewById(R.id.adView).getVisibility());
        AppUtil.hideAd(before);
        assertEquals(View.VISIBLE, before.findViewById(R.id.footerLayout).getVisibility());

        // Recorded before the screen opens, so the inventory query the screen makes at start-up
        // already sees it.
        BillingClient.recordPurchaseForTest("donation_dp_1000");
        PurchaseActivity screen = open(PurchaseActivity.class);
        // Only the owned item's button is disabled and relabelled; button1 stays enabled for
        // another donation.
        assertFalse(button(screen, R.id.button2).isEnabled());
        assertEquals("Thank you (1000)", button(screen, R.id.button2).getText().toString());
        assertTrue(button(screen, R.id.button1).isEnabled());
        assertTrue(GoogleAccountPrefs.hasGoogleAccount(app));
        assertFalse(GoogleAccountPrefs.hasSecondGoogleAccount(app));

        // A home screen opened after the purchase has the ad view gone, and hideAd now hides the
        // footer as well.
        AboutRunError home = open(AboutRunError.class);
        assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());
        AppUtil.hideAd(home);
        assertEquals(View.GONE, home.findViewById(R.id.footerLayout).getVisibility());
    }

    @Test
    public void cameraItemLiftsTheCameraLimitOnlyAndItsButtonStaysEnabled() {
        // With count_camera at 11, shouldShowInterstitial reads false before the camera item is
        // owned and true once the purchase screen has loaded it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("count_camera", 11).commit();
        assertFalse(Settings.Prefs.shouldShowInterstitial(app));
        BillingClient.recordPurchaseForTest("donation_dp_sp_camera");
        PurchaseActivity screen = open(PurchaseActivity.class);
        assertEquals("Camera unlimited: purchased", button(screen, R.id.buttonSpCamera).getText().toString());
        // Unlike a donation button, the camera item's button stays enabled after purchase and only
        // its label changes.
        assertTrue(button(screen, R.id.buttonSpCamera).isEnabled());
        assertTrue(Settings.Prefs.shouldShowInterstitial(app));
        assertFalse(GoogleAccountPrefs.hasGoogleAccount(app));
    }

    @Test
    public void homeRestoresTheCameraItemFromTheSameInventory() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("count_camera", 11).commit();
        // The camera permission is granted so that only the purchase check can refuse the open.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        BillingClient.recordPurchaseForTest("donation_dp_sp_camera");
        AboutRunError home = open(AboutRunError.class);
        AboutRunErrorFragment modes =
                (AboutRunErrorFragment) home.getSupportFragmentManager().findFragmentByTag("modes");
        // The check runs before the inventory answers: this open is still refused.
        modes.startCameraMode();
        assertNull(shadowOf(home).getNextStartedActivity());
        // Idling delivers the inventory answer, which sets hasSecondGoogleAccount; the second call
        // then starts CameraScreen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GoogleAccountPrefs.hasSecondGoogleAccount(app));
        modes.startCameraMode();
        assertEquals(CameraScreen.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
