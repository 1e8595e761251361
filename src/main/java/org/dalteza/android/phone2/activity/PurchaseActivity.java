/*
 * Runs a donation screen whose buttons start in-app purchases through BillingHelper and then show
 * which products the user already owns. onCreate builds the toolbar, starts billing setup and
 * binds each button to a product id. When setup succeeds, the inventory query reports owned
 * products, and each finished purchase reports a single product. Both paths go through
 * updateDonationButton, which saves a per-product flag in account preferences and disables or
 * relabels the button. Activity results go to the helper first, and the helper is disposed in
 * onDestroy.
 */
package org.dalteza.android.phone2.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import org.dalteza.android.phone2.R;
import org.dalteza.android.phone2.billing.BillingHelper;
import org.dalteza.android.phone2.billing.BillingResult;
import org.dalteza.android.phone2.billing.Inventory;
import org.dalteza.android.phone2.billing.Purchase;
import org.dalteza.android.phone2.util.AppUtil;

public class PurchaseActivity extends AppCompatActivity {
    Button donate500Button = null;
    Button donate1000Button = null;
    Button donate2000Button = null;
    Button donate3000Button = null;
    Button donate5000Button = null;
    Button donate10000Button = null;
    Button donateSupportButton = null;
    Button donateSpCameraButton = null;

    private BillingHelper billingHelper;

    /**
     * Handles the result of the inventory query started in setupBillingHelper; a failed query
     * leaves buttons and preferences untouched. Each tiered product is written every time, so a
     * product that is not owned saves false under its own key and keeps its button enabled.
     */
    private BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult billingResult, Inventory inventory) {
            if (!billingResult.isFailure()) {
                boolean has500 = inventory.hasPurchase("donation_dp_500");
                updateDonationButton(has500, "Rbwaolr43s_1", getString(R.string.donate_done_500), donate500Button);

                boolean has1000 = inventory.hasPurchase("donation_dp_1000");
                updateDonationButton(has1000, "Rbwaolr43s_2", getString(R.string.donate_done_1000), donate1000Button);

                boolean has2000 = inventory.hasPurchase("donation_dp_2000");
                updateDonationButton(has2000, "Rbwaolr43s_3", getString(R.string.donate_done_2000), donate2000Button);

                boolean has3000 = inventory.hasPurchase("donation_dp_3000");
                updateDonationButton(has3000, "Rbwaolr43s_4", getString(R.string.donate_done_3000), donate3000Button);

                boolean has5000 = inventory.hasPurchase("donation_dp_5000");
                updateDonationButton(has5000, "Rbwaolr43s_5", getString(R.string.donate_done_5000), donate5000Button);

                boolean has10000 = inventory.hasPurchase("donation_dp_10000");
                updateDonationButton(has10000, "Rbwaolr43s_6", getString(R.string.donate_done_10000), donate10000Button);

                // The shared flag is only ever set to true here, never cleared, so it stays set
                // even if a later query finds no tiered donation.
                boolean hasAtLeastOne = (has500 || has1000 || has2000 || has3000 || has5000 || has10000);
                if (hasAtLeastOne) {
                    AppUtil.saveAccountPref(getApplicationContext(), "Rbwaolr43s", true);
                }
      
                // The camera product is kept apart from the six tiers: it does not count toward
                // the shared flag and is stored in the second account preferences instead.
                boolean hasSplashCamera = inventory.hasPurchase("donation_dp_sp_camera");
                if (hasSplashCamera) {
                    AppUtil.saveSecondAccountPref(getApplicationContext(), "Sp4gsja3_x", true);
                }
                updateDonationButton(hasSplashCamera, "Sp4gsja3_x", getString(R.string.donate_done_sp_camera), donateSpCameraButton);
            }
        }
    };

    /**
     * Called when a purchase flow launched by launchPurchase ends; only the purchased product's
     * button and preference change.
     */
    private BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
        @Override
        public void onPurchaseFinished(BillingResult billingResult, Purchase purchase) {
            if (!billingResult.isFailure()) {
                String productId = purchase.getSku();
                if (productId.equals("donation_dp_500")) {
                    updateDonationButton(true, "Rbwaolr43s_1", getString(R.string.donate_done_500), donate500Button);
                } else if (productId.equals("donation_dp_1000")) {
                    updateDonationButton(true, "Rbwaolr43s_2", getString(R.string.donate_done_1000), donate1000Button);
                } else if (productId.equals("donation_dp_2000")) {
                    updateDonationButton(true, "Rbwaolr43s_3", getString(R.string.donate_done_2000), donate2000Button);
                } else if (productId.equals("donation_dp_3000")) {
                    updateDonationButton(true, "Rbwaolr43s_4", getString(R.string.donate_done_3000), donate3000Button);
                } else if (productId.equals("donation_dp_5000")) {
                    updateDonationButton(true, "Rbwaolr43s_5", getString(R.string.donate_done_5000), donate5000Button);
                } else if (productId.equals("donation_dp_10000")) {
                    updateDonationButton(true, "Rbwaolr43s_6", getString(R.string.donate_done_10000), donate10000Button);
                } else if (productId.equals("donation_dp_sp_camera")) {
                    updateDonationButton(true, "Sp4gsja3_x", getString(R.string.donate_done_sp_camera), donateSpCameraButton);
                    AppUtil.saveSecondAccountPref(getApplicationContext(), "Sp4gsja3_x", true);
                    return;
                } else {
                    return;
                }

                // Only reached for the six tiered products, because the camera and unknown
                // branches return first.
                AppUtil.saveAccountPref(getApplicationContext(), "Rbwaolr43s", true);
            }
        }
    };

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        // Clears the title and swaps the up arrow for the app's own left-caret drawable.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icv_left_caret_white));
    }

    /**
     * Setup is asynchronous: the inventory is queried only from the setup callback and only if
     * setup succeeded, so on failure the buttons keep their layout defaults.
     */
    private void setupBillingHelper() {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        billingHelper = new BillingHelper(this, base64EncodedPublicKey);
        
        billingHelper.startSetup(new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult billingResult) {
                if (!billingResult.isFailure()) {
                    billingHelper.queryInventoryAsync(inventoryListener);
                }
            }
        });
    }

    /**
     * The null check lets this run safely even if setup never created a helper, and nulling the
     * field afterwards keeps the helper from being disposed twice.
     */
    private void releaseBillingHelper() {
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        billingHelper = null;
    }

    /**
     * Writes boughtDonation as given, so false overwrites an earlier true under the same key. For
     * example, inventory without donation_dp_500 saves false for that key and leaves
     * donate500Button enabled. The button text is changed only when bought, never reset.
     */
    protected void updateDonationButton(boolean boughtDonation, String preferenceId, String finishedText, Button donationButton) {
        AppUtil.saveAccountPref(getApplicationContext(), preferenceId, boughtDonation);
        // The camera button is compared by reference and is never disabled, so it stays clickable
        // after purchase and only its label changes.
        if (donationButton!=donateSpCameraButton) {
            donationButton.setEnabled(!boughtDonation);
        }
        if (boughtDonation) {
            donationButton.setText(finishedText);
        }
    }

    /**
     * 12999 is the request code for the purchase flow; the result comes back through
     * onActivityResult to handleActivityResult.
     */
    protected void launchPurchase(String product) {
        billingHelper.launchPurchaseFlow(this, product, 12999, purchaseListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // did not come from billing so pass it on to base class activity
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.purchase);
        setupToolbar();
        setupBillingHelper();

        donate500Button = (Button) findViewById(R.id.button1);
        donate1000Button = (Button) findViewById(R.id.button2);
        donate2000Button = (Button) findViewById(R.id.button3);
        donate3000Button = (Button) findViewById(R.id.button4);
        donate5000Button = (Button) findViewById(R.id.button5);
        donate10000Button = (Button) findViewById(R.id.button6);
        donateSupportButton = (Button) findViewById(R.id.button2sp);
        donateSpCameraButton = (Button) findViewById(R.id.buttonSpCamera);

        donate500Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPurchase("donation_dp_500");
            }
        });

        donate1000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPurchase("donation_dp_1000");
            }
        });

        donate2000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPurchase("donation_dp_2000");
            }
        });

        donate3000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPurchase("donation_dp_3000");
            }
        });

        donate5000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPurchase("donation_dp_5000");
            }
        });

        donate10000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPurchase("donation_dp_10000");
            }
        });

        // This button does not use billing; it opens an external store page with an ACTION_VIEW
        // intent.
        donateSupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent (Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.dalteza.android.phone2.glass2")));
            }
        });

        donateSpCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPurchase("donation_dp_sp_camera");
            }
        });
    }
   
    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override 
    public void onDestroy() {
        super.onDestroy();
        releaseBillingHelper();
    }

    @Override 
    public boolean onOptionsItemSelected(MenuItem item) {
        
        switch (item.getItemId()) {
          case android.R.id.home:
            // The toolbar up arrow returns to this activity's parent in the same task; any other
            // item goes to the base class.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
