package org.dalteza.android.phone2.billing;

import com.android.billingclient.api.BillingClient;

/** The billing client's response code for one request. */
public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public boolean isFailure() {
        return responseCode != BillingClient.BillingResponse.OK;
    }
}
