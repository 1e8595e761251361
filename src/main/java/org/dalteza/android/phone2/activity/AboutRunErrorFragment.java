/*
 * Shows four mode cards and turns each selection into a screen launch, each guarded by its own
 * check. onCreateView inflates the data-bound layout and hands it modeListener, whose callbacks
 * reach the start*Mode methods. Each of those methods logs a Firebase event and checks a
 * permission or account, then either requests the permission or opens its screen with a
 * shared-element transition from the matching card. A granted request returns through
 * onRequestPermissionsResult by request code, which opens the same screen and finishes the host.
 * Only the camera path runs billing setup, which records a donation purchase into a preference,
 * and it checks an interstitial rule that can show a purchase dialog instead. The binding must
 * exist (set in onCreateView) and analytics must be set (in onActivityCreated) before any mode is
 * chosen, or the null checks throw.
 */
package org.dalteza.android.phone2.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.PermissionChecker;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.dalteza.android.common.lib.AppUtils;
import org.dalteza.android.phone2.R;
import org.dalteza.android.phone2.billing.BillingHelper;
import org.dalteza.android.phone2.billing.BillingResult;
import org.dalteza.android.phone2.billing.Inventory;
import org.dalteza.android.phone2.binding.CardItemBinding;
import org.dalteza.android.phone2.listener.ModeSelectListener;
import org.dalteza.android.phone2.util.AppUtil;
import org.dalteza.android.phone2.util.GoogleAccountPrefs;

/**
 * Lets the user choose between the alone, phone, headset and camera modes.
 */
public final class AboutRunErrorFragment extends Fragment {

    /**
     * Set in onActivityCreated. Each start*Mode method that logs an event throws if this is still
     * null.
     */
    private FirebaseAnalytics analytics;

    /**
     * The same view as binding.image, kept so that onMultiWindowModeChanged can toggle it without
     * going through the binding.
     */
    private ImageView multiWindowImage;
    /**
     * Set in onCreateView. Its four cards are the shared-element sources for the screen
     * transitions.
     */
    private CardItemBinding binding;
    /**
     * Replaced with a new helper on each setupBilling call, which means each attempt to open the
     * camera screen.
     */
    private BillingHelper billingHelper;


    /**
     * Records the camera donation only when it is found. A failed query or a missing purchase
     * leaves the saved preference as it was.
     */
    private final BillingHelper.InventoryListener purchaseListener =
                new BillingHelper.InventoryListener() {

        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            if (result.isFailure()) {
                return;
            }
            else {
                // remember the camera donation purchase
                if (inventory.hasPurchase("donation_dp_sp_camera")) {
                    FragmentActivity activity = getActivity();
                    // The query returns later, so the fragment may have been detached by then; in
                    // that case this throws.
                    if (activity == null) {
                        throw new NullPointerException();
                    }
                    AppUtil.saveSecondAccountPref(activity, "Sp4gsja3_x", true);
                }
            }
        }
    };



    /**
     * Starts the activity with no extras and no transition.
     */
    private void launchActivity(Class<?> c) {
        startActivity(new Intent(getActivity(), c));
    }


    /**
     * Builds a new helper and starts its setup. A successful setup queries the inventory with
     * purchaseListener, and a failed setup stops quietly.
     */
    private void setupBilling() {

        FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new NullPointerException();
        }
        billingHelper = new BillingHelper(activity, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        BillingHelper billingHelper = this.billingHelper;
        if (billingHelper == null) {
            throw new NullPointerException();
        }
        billingHelper
                .startSetup(new BillingHelper.SetupListener() {
                    @Override
                    public final void onSetupFinished(BillingResult result) {
                        if (result.isFailure()) {
                            return;
                        }
                        // The helper is read from the field when the callback runs. If
                        // setupBilling was called again in the meantime, this gets the newest
                        // helper.
                        BillingHelper helper = getBillingHelper(AboutRunErrorFragment.this);

                        if (helper != null) {
                            helper.queryInventoryAsync(getPurchaseListener(AboutRunErrorFragment.this));

                        } else {
                            throw new NullPointerException();
                        }
                    }
                });
    }


    /**
     * Opens AddressScreen for phone mode. cardSecond is shared under the transition name "image".
     */
    private void openAddressScreen() {
        Activity activity = getActivity();
        if (activity == null) {
            throw new NullPointerException();
        }
        Context context = activity.getApplicationContext();
        Class<?> targetActivity = AddressScreen.class;
        Intent mIntent = new Intent(context, targetActivity);

        FragmentActivity act = getActivity();
        if (act == null)
            throw new NullPointerException();
        CardItemBinding fragmate = binding;
        if (fragmate == null)
            throw new NullPointerException();
        // Transition to represent contacts
        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(act,
                                fragmate.cardSecond, "image");
        startActivity(mIntent, options.toBundle());
    }

    /**
     * Returns whether the camera screen was opened; false when the purchase dialog shows instead.
     */
    private boolean openCameraScreen() {
        // Setup and query finish through callbacks, and the checks below do not wait for them. So
        // a purchase recorded by this run does not affect this call.
        setupBilling();

        FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new NullPointerException();
        }

        // The camera count only goes up for users without a second Google account.
        if (!GoogleAccountPrefs.hasSecondGoogleAccount(activity)) {
            Settings.Prefs prefs = Settings.Prefs;
            FragmentActivity activity1 = getActivity();
            if (activity1 == null) {
                throw new NullPointerException();
            }
            prefs.incrementCameraCount(activity1);
        }
        Settings.Prefs prefs2 = Settings.Prefs;
        FragmentActivity activity2 = getActivity();
        if (activity2 == null) {
            throw new NullPointerException();
        }
        // When this is true, the camera screen opens and the method returns true. Otherwise the
        // purchase dialog shows and it returns false.
        if (prefs2.shouldShowInterstitial(activity2)) {

            Activity act = getActivity();
            if (act == null)
                throw new NullPointerException();
            Context context = act.getApplicationContext();
            Class<?> targetActivity = CameraScreen.class;
            Intent intent = new Intent(context, targetActivity);
            // CLEAR_TOP reuses a CameraScreen already in the task by clearing the activities above
            // it instead of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("fromApp", true);

            FragmentActivity act2 = getActivity();
            if (act2 == null)
                throw new NullPointerException();

            CardItemBinding fragmate = binding;
            if (fragmate == null)
                throw new NullPointerException();

            // Transition to represent the camera
            ActivityOptionsCompat options =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(act2,
                            fragmate.cardThird, "image");
            startActivity(intent, options.toBundle());
            return true;
        } else {
            AppUtil.showPurchaseDialog(getActivity());
            return false;
        }
    }

    /**
     * Headset mode reuses PhoneScreen with the same extras as alone mode, plus useHeadset true and
     * without isOffline. The transition starts from cardFourth.
     */
    private void openPhoneScreen() {
        Activity act = getActivity();
        if (act == null)
            throw new NullPointerException();
        Context context = act.getApplicationContext();
        Class<?> targetActivity = PhoneScreen.class;
        Intent intent = new Intent(context, targetActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TYPE", 100);
        intent.putExtra("FROM", this.getString(R.string.myOwn));
        intent.putExtra("isAlone", true);
        intent.putExtra("fromWear", false);
        intent.putExtra("useHeadset", true);
        intent.putExtra("fromApp", true);

        FragmentActivity act2 = getActivity();
        if (act2 == null)
            throw new NullPointerException();

        CardItemBinding fragmate = binding;
        if (fragmate == null)
            throw new NullPointerException();

        // Transition to represent the headset mode
        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(act2,
                        fragmate.cardFourth, "image");
        startActivity(intent, options.toBundle());
    }

    /**
     * Reached from the favorite menu item. It opens the history screen with no transition.
     */
    public final void openFavorites() {
        launchActivity(PreferredHistoryActivity.class);
    }

    /**
     * Needs no permission. It logs the selection and its online/offline state, warns about muted
     * volume, adds to the interstitial count for users without a Google account, then opens
     * PhoneScreen from cardFirst.
     */
    public final void startAloneMode() {
        // for firebase
        FirebaseAnalytics firebase = analytics;
        if (firebase == null)
            throw new NullPointerException();
        AppUtil.logContentSelect(firebase, "init01", "button", "modeAlone");

        // start PhoneScreen
        Activity activity = getActivity();
        if (activity == null)
            throw new NullPointerException();
        // Only a connected network sets this to true. For example, with no network it stays false,
        // the event logged is "modeOffline" and isOffline is sent as true.
        boolean isOnline = false;

        Context context = activity.getApplicationContext();
        if (AppUtil.isNetworkConnected(context)) {
            isOnline = true;
            if (analytics == null)
                throw new NullPointerException();
            AppUtil.logContentSelect(analytics, "init05", "button", "modeOnline");
        } else {
            if (analytics == null)
                throw new NullPointerException();
            AppUtil.logContentSelect(analytics, "init05",  "button", "modeOffline");
        }

        FragmentActivity act = getActivity();
        if (act == null)
            throw new NullPointerException();
        boolean isVolOn = AppUtils.isVolumeEnabled(act);


        // The muted-volume toast is only a warning; the launch below goes ahead either way.
        if(!isVolOn) {
            FragmentActivity act2 = getActivity();
            if (act2 == null)
                throw new NullPointerException();
            AppUtils.showToast(getString(R.string.warn_vlolumn0),
                Toast.LENGTH_SHORT,act2);
        }


            FragmentActivity act3 = getActivity();
            if (act3 == null)
                throw new NullPointerException();
            // The interstitial count only goes up when no Google account is present.
            if (!GoogleAccountPrefs.hasGoogleAccount(act3)) {
                Settings.Prefs pref = Settings.Prefs;
                FragmentActivity act4 = getActivity();
                if (act4 == null)
                    throw new NullPointerException();
                pref.incrementInterstitialCount(act4);

            }
            Activity act5 = getActivity();
            if (act5 == null)
                throw new NullPointerException();
            Context context2 = act5.getApplicationContext();
            Class<?> cls = PhoneScreen.class;
            Intent intent = new Intent(context2, cls);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TYPE", 100);
            intent.putExtra("FROM", this.getString(R.string.myOwn));
            intent.putExtra("isAlone", true);
            intent.putExtra("fromWear", false);
            intent.putExtra("fromApp", true);
            // This is the inverse of the network check made above.
            intent.putExtra("isOffline", !isOnline);

            FragmentActivity act2 = getActivity();
            if (act2 == null)
                throw new NullPointerException();

            CardItemBinding fragmate = binding;
            if (fragmate == null)
                throw new NullPointerException();

            // Transition to represent the alone mode
            ActivityOptionsCompat options =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(act2,
                            fragmate.cardFirst, "image");
            startActivity(intent, options.toBundle());
    }

    /**
     * Without a Google account, it logs the selection and offers a dialog leading to Init. With
     * one, it warns about muted volume and needs READ_CONTACTS before opening the address screen.
     * Here the event is only logged on the no-account branch.
     */
    public final void startPhoneMode() {
        FragmentActivity act = getActivity();
        if (act == null)
            throw new NullPointerException();
        boolean hasGoogleAccount = AppUtil.hasGoogleAccount(act);
        if (!hasGoogleAccount) {
            // for firebase

            FirebaseAnalytics firebase = analytics;
            if (firebase == null)
                throw new NullPointerException();
            AppUtil.logContentSelect(firebase, "init02", "button", "modePhone");
            Activity activity = this.getActivity();
            if (activity == null)
                throw new NullPointerException();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

            // set title
            alertDialogBuilder.setTitle(R.string.DialogConfirm);

            // set dialog message
            alertDialogBuilder
                    .setMessage(this.getString(R.string.NOGOOGLESETTING))
                    .setPositiveButton(R.string.DialogYes, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int id) {
                            startActivity(new Intent(getActivity(), Init.class));
                        }
                    })
                    .setNegativeButton(R.string.DialogNo, DismissListener.INSTANCE);
            // Back or an outside tap also closes the dialog without opening Init.
            alertDialogBuilder.setCancelable(true);
            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        } else {
            FragmentActivity act3 = getActivity();
            if (act3 == null)
                throw new NullPointerException();
            boolean isVolOn = AppUtils.isVolumeEnabled(act3);


            if(!isVolOn) {
                FragmentActivity act2 = getActivity();
                if (act2 == null)
                    throw new NullPointerException();
                AppUtils.showToast(getString(R.string.warn_vlolumn0),
                    Toast.LENGTH_SHORT,act2);
            }
            FragmentActivity act4 = this.getActivity();
            if (act4 == null)
                throw new NullPointerException();
            // A missing READ_CONTACTS permission is requested here. The screen then opens only
            // from onRequestPermissionsResult under REQCODE_address.
            if(PermissionChecker.checkSelfPermission(act4,Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED){


                    requestPermissions(
                        new String[]{Manifest.permission.READ_CONTACTS}  /*This is an array of permission you want to get*/,
                        REQCODE_address );

                /*This method will popup a dialog in the app and ask for the permission you need.
                after you allow the app to get the permission. onRequestPermissionsResult will called*/
            }else{
                    FragmentActivity act5 = this.getActivity();
                    if (act5 == null)
                        throw new NullPointerException();
                    // This passes the activity as the context, while the permission-result path
                    // passes the application context.
                    InitFragment.Companion.checkContext(act5);
                    openAddressScreen();
            }
        }
    }

    /**
     * Needs the CAMERA permission. When it is granted, the interstitial count goes up for users
     * without a Google account before openCameraScreen. The return value is ignored here, so the
     * host is never finished on this path.
     */
    public final void startCameraMode() {
        // for firebase
        FirebaseAnalytics firebase = analytics;
        if (firebase == null)
            throw new NullPointerException();
        AppUtil.logContentSelect(firebase, "init04", "button", "modeCamera");

        FragmentActivity activity = this.getActivity();
        if (activity == null)
            throw new NullPointerException();

        int permission = PermissionChecker.checkSelfPermission(activity, Manifest.permission.CAMERA);
        // When CAMERA is missing, the screen opens later from onRequestPermissionsResult, and that
        // path does not add to the interstitial count.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.CAMERA}  /*This is an array of permission you want to get*/, REQCODE_camera);

            /*This method will popup a dialog in the app and ask for the permission you need.
            after you allow the app to get the permission. onRequestPermissionsResult will called*/
        } else {
            FragmentActivity act3 = getActivity();
            if (act3 == null)
                throw new NullPointerException();
            if (!GoogleAccountPrefs.hasGoogleAccount(act3)) {
                Settings.Prefs pref = Settings.Prefs;
                FragmentActivity act4 = getActivity();
                if (act4 == null)
                    throw new NullPointerException();
                pref.incrementInterstitialCount(act4);
            }
            openCameraScreen();
        }
    }

    /**
     * Needs RECORD_AUDIO. When it is granted, the method warns about muted volume and adds to the
     * interstitial count for users without a Google account, then opens the headset screen.
     */
    public final void startHeadsetMode() {
        // for firebase
        FirebaseAnalytics firebase = analytics;
        if (firebase == null)
            throw new NullPointerException();
        AppUtil.logContentSelect(firebase, "init03", "button", "modeHeadset");

        FragmentActivity activity = this.getActivity();
        if (activity == null)
            throw new NullPointerException();

        if (PermissionChecker.checkSelfPermission(activity,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // After a grant, onRequestPermissionsResult opens the same screen without the volume
            // warning or the count increment.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQCODE_recordaudio);
        } else {
            FragmentActivity act = getActivity();
            if (act == null)
                throw new NullPointerException();
            boolean isVolOn = AppUtils.isVolumeEnabled(act);


            if(!isVolOn) {
                FragmentActivity act2 = getActivity();
                if (act2 == null)
                    throw new NullPointerException();
                AppUtils.showToast(getString(R.string.warn_vlolumn0),
                    Toast.LENGTH_SHORT, act2);
            }

            FragmentActivity act3 = getActivity();
            if (act3 == null)
                throw new NullPointerException();
            if (!GoogleAccountPrefs.hasGoogleAccount(act3)) {
                Settings.Prefs pref = Settings.Prefs;
                FragmentActivity act4 = getActivity();
                if (act4 == null)
                    throw new NullPointerException();
                pref.incrementInterstitialCount(act4);
            }
            openPhoneScreen();
        }

    }


    /**
     * Hides the image in multi-window mode and shows it otherwise. Before onCreateView the field
     * is still null and nothing changes.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            ImageView imageView = multiWindowImage;
            if (imageView == null) {
                return;
            }
            imageView.setVisibility(View.GONE);
        } else {
            ImageView imageView = multiWindowImage;
            if (imageView == null) {
                return;
            }
            imageView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Runs after onCreateView, so the binding is already set. The image's first visibility is
     * matched to the current multi-window state only where multi-window is supported.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            throw new NullPointerException();
        }
        // Every Firebase log in the start*Mode methods depends on this assignment.
        analytics = FirebaseAnalytics.getInstance(activity);
        if (AppUtils.supportsMultiWindow()) {
            Activity activity2 = getActivity();
            if (activity2 == null) {
                throw new NullPointerException();
            }
            if (activity2.isInMultiWindowMode()) {
                CardItemBinding fragmate = binding;
                if (fragmate == null)
                    throw new NullPointerException();
                ImageView imageView = fragmate.image;
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                }
            } else {
                CardItemBinding fragmate = binding;
                if (fragmate == null)
                    throw new NullPointerException();
                ImageView imageView2 = fragmate.image;
                if (imageView2 != null) {
                    imageView2.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * This callback only runs because onCreateView calls setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_top, menu);
    }

    @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.setHasOptionsMenu(true);

        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.aboutrunerror_fragment,
                container, attachToRoot);
        if (binding == null)
            throw new NullPointerException();
        // modeListener becomes the binding's view model, so the four card callbacks reach the
        // matching start*Mode methods.
        binding.setViewModel(modeListener);
        multiWindowImage = binding.image;

        return binding.getRoot();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    /**
     * For menu_favorite, the && runs favoriteOpen and returns true. Any other item returns false
     * without opening anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return item.getItemId() == R.id.menu_favorite && favoriteOpen();
    }

    /**
     * Always returns true so the favorites launch can sit inside the boolean expression in
     * onOptionsItemSelected.
     */
    private final boolean favoriteOpen() {
        openFavorites();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Field initializers run at construction, so this is ready before onCreateView passes it to
     * the binding.
     */
    private final ModeSelectListener modeListener = new ModeSelectListener() {
        @Override
        public void onHeadsetSelected() {
            startHeadsetMode();
        }
        @Override
        public void onPhoneSelected() {
            startPhoneMode();
        }
        @Override
        public void onAloneSelected() {
            startAloneMode();
        }
        @Override
        public void onCameraSelected() {
            startCameraMode();
        }
    };


    /**
     * A grant opens the matching screen and then finishes the host activity; when the purchase
     * dialog shows instead of the camera screen, the host stays to show it. A denial, or an empty
     * result from a cancelled request, shows a toast and keeps the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions,
            int[] grantResults) {
        timber.log.Timber.d("@@@onRequestPermissionsResult: reqCode=" + requestCode);
        String message;
        Activity activity;
        FragmentActivity activity2;
        switch (requestCode) {
            case REQCODE_address:
                // Each request asks for exactly one permission, so only the first result is read.
                // A cancelled request gives an empty array and goes to the denial toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    InitFragment.Companion companion = InitFragment.Companion;

                    Activity activity3 = getActivity();
                    if (activity3 == null) {
                        throw new NullPointerException();
                    }
                    Context applicationContext = activity3.getApplicationContext();
                    companion.checkContext(applicationContext);

                    openAddressScreen();

                    activity = getActivity();
                    if (activity == null) {
                        throw new NullPointerException();
                    }
                    // The host finishes only after the new screen has been started.
                    activity.finish();
                    return;
                }
                message = this.getString(R.string.no_permission_address_error);
                activity2 = getActivity();
                if (activity2 == null) {
                    throw new NullPointerException();
                }
                AppUtils.showToast(message, Toast.LENGTH_SHORT, activity2);
                return;
            case REQCODE_recordaudio:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openPhoneScreen();

                    activity = getActivity();
                    if (activity == null) {
                        throw new NullPointerException();
                    }
                    activity.finish();
                    return;
                }
                message = this.getString(R.string.no_permission_recordaudio_error);
                activity2 = getActivity();
                if (activity2 == null) {
                    throw new NullPointerException();
                }
                AppUtils.showToast(message, Toast.LENGTH_SHORT, activity2);
                return;
            case REQCODE_camera:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A false return means the purchase dialog is showing, so the host is kept
                    // alive to display it.
                    if (!openCameraScreen()) {
                        return;
                    }

                    activity = getActivity();
                    if (activity == null) {
                        throw new NullPointerException();
                    }
                    activity.finish();
                    return;
                }
                message = this.getString(R.string.no_permission_camera_error);
                activity2 = getActivity();
                if (activity2 == null) {
                    throw new NullPointerException();
                }
                AppUtils.showToast(message, Toast.LENGTH_SHORT, activity2);
                return;
            // Request codes this fragment did not issue are ignored.
            default:
                return;
        }
    }



    /**
     * A public no-argument constructor is needed because the framework recreates fragments by
     * reflection.
     */
    public AboutRunErrorFragment(){}


    private static final boolean attachToRoot = false;

    /**
     * The three codes are distinct, so each permission result maps back to the mode that requested
     * it.
     */
    private static final int REQCODE_address = 101;
    private static final int REQCODE_recordaudio = 110;
    private static final int REQCODE_camera = 301;

    /**
     * A static accessor that lets the anonymous setup callback read the current helper field.
     */
    private static final BillingHelper getBillingHelper(AboutRunErrorFragment $this) {
        return $this.billingHelper;
    }

    /**
     * Gives the setup callback the single shared inventory listener.
     */
    private static final BillingHelper.InventoryListener getPurchaseListener(AboutRunErrorFragment $this) {
        return $this.purchaseListener;
    }
}
