/*
 * Stand-in for the billing client's observer of the store's answers.
 */
package com.pelvavio.billing;

import android.app.Activity;

public abstract class PurchaseObserver {

    public PurchaseObserver(Activity activity) {
    }

    public abstract void onBillingSupported(boolean supported, String message);

    public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
            long purchaseTime, String developerPayload);

    public abstract void onPurchaseRequestResponse(PurchaseRequest request, ResponseCode resultCode);

    public abstract void onRestoreResponse(RestoreRequest request, ResponseCode resultCode);
}
