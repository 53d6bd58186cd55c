// Stand-in for the Play Billing v3 sample's IabHelper: Google Play billing is not available here, so it answers unpaid.
package com.ralrimex.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Setup succeeds; the inventory holds the SKU details (with a price) and no purchase; a purchase
 * flow ends without a purchase; consume succeeds. Only {@link #recordPurchaseForTest} adds an owned
 * SKU. Setup, inventory and consume answer later on the main thread, as the real helper does.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /** The app's one product, always listed with its price. */
    static final String PRO_SKU = "com.hp.ralrimex.pro";
    static final String PRICE = "$1.99";

    private static final Set<String> sPurchasedForTest = new LinkedHashSet<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mAsyncInProgress;
    private boolean mDisposed;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** Test only: the next inventory query reports this SKU as owned. Nothing else records a purchase. */
    public static void recordPurchaseForTest(String sku) {
        sPurchasedForTest.add(sku);
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
    }

    public boolean isAsyncInProgress() {
        return mAsyncInProgress;
    }

    public void dispose() {
        mDisposed = true;
        mAsyncInProgress = false;
    }

    public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        mAsyncInProgress = true;
        post(() -> {
            Inventory inv = new Inventory();
            if (querySkuDetails) {
                inv.addSkuDetails(new SkuDetails(PRO_SKU, PRICE));
                if (moreSkus != null) {
                    for (String sku : moreSkus) {
                        inv.addSkuDetails(new SkuDetails(sku, PRICE));
                    }
                }
            }
            for (String sku : sPurchasedForTest) {
                inv.addPurchase(new Purchase(sku));
            }
            mAsyncInProgress = false;
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
        });
    }

    /** No purchase can be made here: the flow ends at once without a purchase. */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Purchases through Google Play are not available here."), null);
    }

    /** No purchase flow is ever started, so no result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        mAsyncInProgress = true;
        post(() -> {
            sPurchasedForTest.remove(purchase.getSku());
            mAsyncInProgress = false;
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
        });
    }

    public static String getResponseDesc(int code) {
        String[] desc = {"OK", "User canceled", "Service unavailable", "Billing unavailable", "Item unavailable",
                "Developer error", "Error", "Item already owned", "Item not owned"};
        return code >= 0 && code < desc.length ? desc[code] : "Unknown error " + code;
    }

    /** Runs the callback later on the main thread, unless the helper was disposed meanwhile. */
    private void post(final Runnable callback) {
        mHandler.post(() -> {
            if (!mDisposed) {
                callback.run();
            }
        });
    }
}
