/*
 * Device capability checks for in-app billing support and network access.
 */
package com.ralrimex.utils;

import android.content.Context;
import android.content.Intent;

public final class FeatureUtils {

    /**
     * Whether the Play Store in-app billing v3 service is installed.
     */
    public static boolean isBillingSupported(Context context) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // Billing counts as supported when some service in that package answers the bind action.
        return !context.getPackageManager().queryIntentServices(intent, 0).isEmpty();
    }

    public static boolean isNetworkAvailable(Context context) {
        return ConnectionHelper.isNetworkAvailable(context);
    }
}
