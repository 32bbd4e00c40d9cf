/*
 * Stand-in for the billing client's response handler: the store's answers reach the observer
 * that the app adds through it.
 */
package com.pelvavio.billing;

import android.content.Context;

public abstract class ResponseHandler {
    protected PurchaseObserver observer;

    public void addListener(PurchaseObserver listener) {
        observer = listener;
    }

    public void removeListener(PurchaseObserver listener) {
        if (observer == listener) {
            observer = null;
        }
    }

    public abstract void purchaseResponse(Context context, PurchaseState purchaseState,
            String itemId, String orderId, long purchaseTime, String developerPayload);
}
