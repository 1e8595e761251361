// Stand-in for an owned item of the billing service (com.android.billingclient.api.Purchase).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    /** What queryPurchases answers: a response code and, when OK, the owned items. */
    public static class PurchasesResult {

        private final int responseCode;
        private final List<Purchase> purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
