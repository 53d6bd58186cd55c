// Stand-in for the Play Billing v3 sample's SkuDetails: Google Play billing is not available here (see IabHelper).
package com.ralrimex.billing;

public class SkuDetails {
    private final String mSku;
    private final String mPrice;

    SkuDetails(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    /** The localized price text. */
    public String getPrice() {
        return mPrice;
    }
}
