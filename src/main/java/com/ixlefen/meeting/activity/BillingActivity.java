package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.a.a.a.a.c_2;
import com.a.a.a.a.h;

import java.util.List;

/**
 * Base for purchase screens: initBilling must run before purchaseItem, and releaseBilling ends it.
 * Subclasses receive each purchase through deliverProduct.
 */
abstract class BillingActivity extends BaseActivity implements c_2.b_2 {
    /**
     * purchaseItem's amount indexes this array, so only 0 to 6 are valid.
     */
    public static final String[] productIds = new String[]{
            "point_01",
            "point_02",
            "point_03",
            "point_04",
            "point_05",
            "point_06",
            "point_07"
    };

    private c_2 billingProcessor;

    abstract void deliverProduct(String productId, String purchaseTime, String orderId, String purchaseToken);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void initBilling() {
        billingProcessor = new c_2(this, getString(R.string.google_iab_pub_key), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the processor does not handle fall through to super.
        if (billingProcessor == null || !billingProcessor.a(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void releaseBilling() {
        if (billingProcessor != null)
            billingProcessor.c();
    }

    public void purchaseItem(int amount) {
        if (!c_2.a(this)) {
            Toast.makeText(this, R.string.charge_iap_unavailable, Toast.LENGTH_LONG).show();
            return;
        }

        billingProcessor.a(this, productIds[amount]);
    }

    protected void consumePurchase(String productId) {
        if(billingProcessor != null) {
            billingProcessor.c(productId);
        }
    }

    @Override
    public void a() {
    }

    @Override
    public void a(int requestCode, Throwable error) {
        // Errors with code 1 show no toast.
        if(requestCode != 1) {
            Toast.makeText(this, R.string.charge_iap_purchase_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void a(String productId, h purchaseDetails) {
        // A purchase without details is not delivered.
        if (purchaseDetails == null) {
            return;
        }
        deliverProduct(productId, purchaseDetails.e.c.a, purchaseDetails.e.a, purchaseDetails.e.b);
    }

    @Override
    public void b() {
        billingProcessor.f();

        // Each product the processor lists is delivered again; items without details are skipped.
        List<String> items = billingProcessor.e();
        for (String item : items) {
            h purchaseDetails = billingProcessor.d(item);
            if (purchaseDetails == null)
                continue;

            deliverProduct(item, purchaseDetails.e.c.a, purchaseDetails.e.a, purchaseDetails.e.b);
        }
    }
}
