/*
 * Implements every callback of BillingProcessor's billing handler with an empty body, so
 * purchases, billing errors, restored history and initialization are all ignored; it only fills
 * the required handler argument.
 */
package com.evvivan.playserviceshelp;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.anjlab.android.iab.v3.BillingProcessor;

/** Billing event listener */
public final class BillingEventListener implements BillingProcessor.IBillingHandler {

    BillingEventListener() {
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingInitialized() {
    }
}
