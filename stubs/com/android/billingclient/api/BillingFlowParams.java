// Stand-in for the purchase flow parameters (com.android.billingclient.api.BillingFlowParams):
// every flow ends unpaid, whatever item it names, so the item is not kept.
package com.android.billingclient.api;

public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        public Builder setSku(String sku) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
