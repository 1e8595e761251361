// Stand-in for the Google Play Billing Library client (com.android.billingclient.api.BillingClient):
// the billing service answers unpaid. It owns no purchases but those a test records with
// recordPurchaseForTest, and every purchase flow ends as cancelled by the user.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_DISCONNECTED = -1;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static final List<Purchase> recorded = new ArrayList<>();

    /** For tests only: the billing service answers from now on that the user owns sku. */
    public static void recordPurchaseForTest(String sku) {
        recorded.add(new Purchase(sku));
    }

    /** For tests only: the billing service owns nothing again. */
    public static void clearPurchasesForTest() {
        recorded.clear();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Binds at once; the listener hears OK on the main thread. */
    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        handler.post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    public void endConnection() {
        connected = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(recorded));
    }

    /** Nothing is paid: the purchases listener hears USER_CANCELED on the main thread. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) return BillingResponse.SERVICE_DISCONNECTED;
        handler.post(() -> listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        return BillingResponse.OK;
    }
}
