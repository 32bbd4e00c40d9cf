/*
 * Turns a purchase response into app state. A "pro" item in the PURCHASED state sets the persisted
 * full flag through the app settings. The response is then passed to the registered observer, if
 * one is set, so the activity can refresh.
 */
package com.pelvavio.tooncam;

import android.content.Context;

import com.pelvavio.billing.PurchaseState;
import com.pelvavio.billing.ResponseHandler;

public class BillingReceiver extends ResponseHandler {

    @Override
    public void purchaseResponse(Context context, PurchaseState purchaseState, String itemId,
            String orderId, long purchaseTime, String developerPayload) {
        if (itemId.equals("pro") && purchaseState == PurchaseState.PURCHASED) {
            CamApplication.getInstance().getSettings().setFull(true);
        }
        if (observer != null) {
            observer.onPurchaseStateChange(purchaseState, itemId, purchaseTime, developerPayload);
        }
    }

}
