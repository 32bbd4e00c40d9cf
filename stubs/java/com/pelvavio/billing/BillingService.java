/*
 * Stand-in for the store's billing client, which can't be had here. It answers unpaid: billing is
 * supported, a restore finds nothing to restore, and a purchase request does not go through.
 * Nothing here reports a purchase; only the store, through ResponseHandler.purchaseResponse,
 * could.
 */
package com.pelvavio.billing;

import android.content.Context;
import android.util.Log;

public class BillingService {
    static final String TAG = "BillingService";

    static ResponseHandler handler;

    public static void registerObserver(ResponseHandler responseHandler) {
        handler = responseHandler;
    }

    public void setContext(Context context) {
    }

    public void start() {
        if (handler != null && handler.observer != null) {
            handler.observer.onBillingSupported(true, null);
        }
    }

    public void stop() {
    }

    public void restoreTransactions() {
        Log.i(TAG, "restoreTransactions");
        if (handler != null && handler.observer != null) {
            handler.observer.onRestoreResponse(new RestoreRequest(), ResponseCode.RESULT_OK);
        }
    }

    public void requestPurchase(String productId, String itemType, String developerPayload) {
        Log.i(TAG, "requestPurchase " + productId);
        if (handler != null && handler.observer != null) {
            handler.observer.onPurchaseRequestResponse(new PurchaseRequest(),
                    ResponseCode.RESULT_USER_CANCELED);
        }
    }
}
