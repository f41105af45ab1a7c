// Part of the stand-in for the store's in-app billing: one purchase, as the store's JSON and its signature.
package com.android.vending.billing;

public class Purchase {
    final String sku;
    final String originalJson;
    final String signature;

    /**
     * The SKU is taken as given and no JSON is parsed, unlike the library's Purchase.
     */
    public Purchase(String sku, String originalJson, String signature) {
        this.sku = sku;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getSku() {
        return this.sku;
    }

    public String getOriginalJson() {
        return this.originalJson;
    }

    public String getSignature() {
        return this.signature;
    }

    @Override
    public String toString() {
        return "Purchase: " + this.originalJson;
    }
}
