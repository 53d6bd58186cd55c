/*
 * Purchase screen for the pro upgrade. It greets the user by first name, shows the product price
 * and sends its two buttons to the buy() and restore() flows of BillingActivity. The price comes
 * from the cached local_price setting or, when that is missing, from the billing inventory, which
 * then fills the cache. Leaving through home or back destroys the BillingHelper instance.
 */
package com.ralrimex;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.ralrimex.billing.Inventory;
import com.ralrimex.billing.SkuDetails;
import com.ralrimex.db.DataSource;
import com.ralrimex.interfaces.IBilling;
import com.ralrimex.utils.BillingHelper;

public class IabActivity extends BillingActivity implements View.OnClickListener {
    public static final int PURCHASE_SUCCESS_REQUEST_CODE = 10101;

    @Override
    protected void init() {
        mSettings.layoutId = R.layout.a_billing;
        mSettings.hasActionBar = true;
        // Both buttons are handled in onClick.
        mSettings.setClickIdsFor(this, R.id.purchase_btn, R.id.restore_btn);
        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Medium.otf", R.id.purchase_btn, R.id.purchase_title);
        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf", R.id.restore_btn, R.id.already_purchased_title, R.id.user_name, R.id.user_message);
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aq().id(R.id.restore_btn).getTextView().setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Formats the stored first_name as "Hi <name>,".
        aq().id(R.id.user_name).text(String.format("Hi %s,", mAppSettings.getString("first_name")));

        // Records that this purchase screen has been opened.
        mAppSettings.putBool("second_visit", true);

        setTitle("Baby Names Genius");
        initCurrentPrice();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once a purchase or restore has stored purchase_state, every pause of this screen clears
        // the shared DataSource.
        if (mAppSettings.getString("purchase_state", null) != null) {
            DataSource.clearAll();
        }
    }

    private void initCurrentPrice() {
        // Without a cached price, the price is fetched from the billing inventory and cached, and
        // a null inventory leaves the title unset; later visits reuse the cached value without a
        // billing query.
        if (mAppSettings.getString("local_price", null) == null) {
            BillingHelper.getInstance(this, this).inventory(new IBilling.InventoryCallback() {
                @Override
                public void callback(Inventory inventory) {
                    if (inventory != null) {
                        SkuDetails skuDetails = inventory.getSkuDetails(mProSku);
                        // Takes details for mProSku from the inventory and uses its price string
                        // as returned.
                        mAppSettings.putString("local_price", skuDetails.getPrice());
                        populateLocalPrice(skuDetails.getPrice());
                    }
                }
            });
        } else {
            populateLocalPrice(mAppSettings.getString("local_price", "$1.99"));
        }
    }

    private void populateLocalPrice(String localPrice) {
        // Inserts the price into the unlock_price_format string.
        aq().id(R.id.purchase_title).text(R.string.unlock_price_format, localPrice);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.purchase_btn:
                onPurchaseClick();
                break;
            case R.id.restore_btn:
                onRestoreClick();
                break;
            default:
                break;
        }
    }

    private void onPurchaseClick() {
        buy();
    }

    private void onRestoreClick() {
        restore();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            // Destroys the billing helper before finishing; the item is still passed on to super.
            BillingHelper.getInstance(this, this).destroy();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The helper is destroyed before BillingActivity sets RESULT_CANCELED and finishes.
        BillingHelper.getInstance(this, this).destroy();
        super.onBackPressed();
    }

}
