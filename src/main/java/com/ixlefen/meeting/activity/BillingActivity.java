/*
 * Sells point products through an in-app billing processor and passes each purchase to the
 * subclass's deliverProduct. A subclass calls initBilling first, then purchaseItem to buy, and
 * releaseBilling when done. When billing initializes, every owned product that still has
 * transaction details is delivered again.
 */
package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.List;

public abstract class BillingActivity extends BaseActivity implements BillingProcessor.IBillingHandler {
    public static final String[] productIds = new String[]{
            "point_01",
            "point_02",
            "point_03",
            "point_04",
            "point_05",
            "point_06",
            "point_07"
    };

    private BillingProcessor billingProcessor;

    /**
     * Called from onProductPurchased for each purchase, and from onBillingInitialized for every
     * owned product that has transaction details.
     */
    abstract void deliverProduct(String productId, String purchaseTime, String orderId, String purchaseToken);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void initBilling() {
        billingProcessor = new BillingProcessor(this, getString(R.string.google_iab_pub_key), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor sees the result first; only results it does not claim reach the base
        // class, and so do all results when initBilling has not run.
        if (billingProcessor == null || !billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void releaseBilling() {
        if (billingProcessor != null)
            billingProcessor.release();
    }

    /**
     * Requires initBilling to have run. The amount is an index into productIds, so it runs from 0
     * to 6. When the billing service is unavailable, a toast is shown and nothing is bought.
     */
    public void purchaseItem(int amount) {
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            Toast.makeText(this, R.string.charge_iap_unavailable, Toast.LENGTH_LONG).show();
            return;
        }

        billingProcessor.purchase(this, productIds[amount]);
    }

    protected void consumePurchase(String productId) {
        if(billingProcessor != null) {
            billingProcessor.consumePurchase(productId);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int requestCode, Throwable error) {
        // Request code 1 fails silently; any other code shows the purchase-failed toast.
        if(requestCode != 1) {
            Toast.makeText(this, R.string.charge_iap_purchase_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails purchaseDetails) {
        if (purchaseDetails == null) {
            return;
        }
        deliverProduct(productId, purchaseDetails.purchaseInfo.purchaseData.orderId, purchaseDetails.purchaseInfo.responseData, purchaseDetails.purchaseInfo.signature);
    }

    @Override
    public void onBillingInitialized() {
        // Owned purchases are reloaded from Google before the list is read. Owned products without
        // transaction details are skipped.
        billingProcessor.loadOwnedPurchasesFromGoogle();

        List<String> items = billingProcessor.listOwnedProducts();
        for (String item : items) {
            TransactionDetails purchaseDetails = billingProcessor.getPurchaseTransactionDetails(item);
            if (purchaseDetails == null)
                continue;

            deliverProduct(item, purchaseDetails.purchaseInfo.purchaseData.orderId, purchaseDetails.purchaseInfo.responseData, purchaseDetails.purchaseInfo.signature);
        }
    }
}
