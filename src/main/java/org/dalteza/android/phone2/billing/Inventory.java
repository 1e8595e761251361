package org.dalteza.android.phone2.billing;

import java.util.List;

/** The items the user owns, by product id. */
public class Inventory {

    private final List<String> skus;

    Inventory(List<String> skus) {
        this.skus = skus;
    }

    public boolean hasPurchase(String sku) {
        return skus.contains(sku);
    }
}
