/*
 * Base for purchase screens that buy or restore the single pro product through BillingHelper and
 * close with RESULT_OK once the product is owned. Subclasses call buy() or restore(); the billing
 * screen's result returns through onActivityResult, and failures arrive in onBillingFailure.
 */
package com.ralrimex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralrimex.billing.IabHelper;
import com.ralrimex.billing.IabResult;
import com.ralrimex.billing.Inventory;
import com.ralrimex.billing.Purchase;
import com.ralrimex.interfaces.IBilling;
import com.ralrimex.utils.BillingHelper;
import com.ralrimex.utils.DialogHelper;
import com.ralrimex.utils.LogUtil;

public abstract class BillingActivity extends BaseActivity implements IBilling.BillingFailureListener {

    protected String mProSku = "com.hp.ralrimex.pro";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the opening time in whole seconds; for example, 1,234,567 ms becomes 1,234.
        mAppSettings.putLong("purchase_notified_seconds", System.currentTimeMillis() / 1000);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 17021 goes to billing; BaseActivity has already passed the same code
        // to AuthHelper, because it is not among that method's excluded codes.
        if (requestCode == 17021) {
            BillingHelper.getInstance(this, this).onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void buy() {
        BillingHelper.getInstance(this, this).buy(mProSku, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                // A null Purchase leaves the screen open; otherwise the SKU is stored as
                // purchase_state before the caller receives RESULT_OK.
                if (info != null) {
                    mAppSettings.putString("purchase_state", mProSku);
                    LogUtil.d(getClass(), "Purchase complete");
                    BillingActivity.this.setResult(RESULT_OK);
                    BillingActivity.this.finish();
                }
            }
        });
    }

    protected void restore() {
        BillingHelper.getInstance(this, this).inventory(new IBilling.InventoryCallback() {
            @Override
            public void callback(Inventory inventory) {
                // Restore succeeds only when the inventory holds the pro SKU; otherwise nothing
                // happens and no message is shown.
                if (inventory.hasPurchase(mProSku)) {
                    mAppSettings.putString("purchase_state", mProSku);
                    LogUtil.d(getClass(), "Restore complete...");
                    BillingActivity.this.setResult(RESULT_OK);
                    BillingActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onBillingFailure(IabResult result, IBilling.Action currentAction) {
        // No dialog appears for a null result or for response code -1005, and a RuntimeException
        // while showing the dialog is logged rather than thrown.
        if (result != null && result.getResponse() != -1005) {
            try {
                DialogHelper.showOkDialog(this, getString(R.string.alert), result.getMessage());
            } catch (RuntimeException e) {
                Log.e("BillingActivity", "Failed to show ok dialog", e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed finishes the activity, so the caller receives
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
