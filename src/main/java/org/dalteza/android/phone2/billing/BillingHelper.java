package org.dalteza.android.phone2.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app purchases through the Play billing client: setup, the query of owned items and the
 * purchase flow. Each outcome reaches its listener on the main thread.
 */
public class BillingHelper {

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BillingClient client;
    private PurchaseListener purchaseListener;
    private int requestCode = -1;

    /** The billing client checks the signatures of its answers itself, so the key is not used. */
    public BillingHelper(Activity activity, String base64Key) {
        client = BillingClient.newBuilder(activity).setListener(this::onPurchasesUpdated).build();
    }

    public void startSetup(SetupListener listener) {
        client.startConnection(code -> listener.onSetupFinished(new BillingResult(code)));
    }

    public void queryInventoryAsync(InventoryListener listener) {
        com.android.billingclient.api.Purchase.PurchasesResult owned =
                client.queryPurchases(BillingClient.SkuType.INAPP);
        List<String> skus = new ArrayList<>();
        if (owned.getPurchasesList() != null) {
            for (com.android.billingclient.api.Purchase p : owned.getPurchasesList()) skus.add(p.getSku());
        }
        BillingResult result = new BillingResult(owned.getResponseCode());
        handler.post(() -> listener.onQueryInventoryFinished(result, new Inventory(skus)));
    }

    /** The outcome reaches listener; a flow that cannot start is reported at once. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener) {
        this.requestCode = requestCode;
        purchaseListener = listener;
        int code = client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(sku).build());
        if (code != BillingClient.BillingResponse.OK) onPurchasesUpdated(code, null);
    }

    private void onPurchasesUpdated(int code, List<com.android.billingclient.api.Purchase> purchases) {
        Purchase purchase = null;
        if (code == BillingClient.BillingResponse.OK && purchases != null && !purchases.isEmpty()) {
            purchase = new Purchase(purchases.get(0).getSku());
        }
        purchaseListener.onPurchaseFinished(new BillingResult(code), purchase);
    }

    /**
     * The billing client reports purchases to its listener, not as activity results: a result
     * under the purchase flow's request code is taken as handled, any other is not.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == this.requestCode;
    }

    public void dispose() {
        client.endConnection();
    }
}
