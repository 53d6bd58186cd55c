// Stand-in for the Play Billing v3 sample's Purchase: Google Play billing is not available here (see IabHelper).
package com.ralrimex.billing;

public class Purchase {
    private final String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
