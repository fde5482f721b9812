package com.evvivan.playserviceshelp;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.anjlab.android.iab.v3.c;

/** Billing event listener */
public final class BillingEventListener implements c.b {

    /**
     * All four callbacks have empty bodies, so billing events cause no action here.
     */
    BillingEventListener() {
    }

    @Override
    public void a(String productId, TransactionDetails details) {
    }

    @Override
    public void a(int errorCode, Throwable error) {
    }

    @Override
    public void b() {
    }

    @Override
    public void a() {
    }
}
