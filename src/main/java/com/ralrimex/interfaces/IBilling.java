/*
 * Declares the billing contract: callbacks for inventory results and billing failures, calls to
 * query inventory, buy or consume a sku, pass on activity results and release resources, plus an
 * Action enum that names a billing step.
 */
package com.ralrimex.interfaces;

import android.content.Intent;

import com.ralrimex.billing.IabHelper;
import com.ralrimex.billing.IabResult;
import com.ralrimex.billing.Inventory;

public interface IBilling extends IGhost {

    public interface InventoryCallback {
        void callback(Inventory inventory);
    }

    public interface BillingFailureListener {
        void onBillingFailure(IabResult result, Action lastFailedAction);
    }

    void inventory(InventoryCallback callback);

    void consume(String sku, IabHelper.OnIabPurchaseFinishedListener listener);

    void buy(String sku, IabHelper.OnIabPurchaseFinishedListener listener);

    void destroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    public enum Action {
        IDLE,
        SETUP,
        INVENTORY,
        BUY,
        ACTIVITY_RESULT,
        CONSUME;

        /**
         * Each enum constant is one shared instance, so a sku set here is seen by every holder of
         * that constant until it is set again.
         */
        private String sku;
        public void setSku(String sku) {
            this.sku = sku;
        }
        public String getSku() {
            return sku;
        }
    }
}
