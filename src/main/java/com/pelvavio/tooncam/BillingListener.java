/*
 * Reacts to billing callbacks for CamActivity. When billing support is reported, it records
 * whether billing is available and, until a restore has succeeded once, asks the billing service
 * to restore past transactions. A successful restore sets the persisted purchase-checked flag, so
 * later launches skip the restore. Purchase state changes post RefreshRunnable to the UI thread so
 * the activity updates its ad state.
 */
package com.pelvavio.tooncam;

import com.pelvavio.billing.PurchaseObserver;
import com.pelvavio.billing.PurchaseRequest;
import com.pelvavio.billing.PurchaseState;
import com.pelvavio.billing.ResponseCode;
import com.pelvavio.billing.RestoreRequest;

class BillingListener extends PurchaseObserver {
    final CamActivity activity;

    public BillingListener(CamActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onBillingSupported(boolean supported, String message) {
        activity.billingAvailable = supported;
        if (supported) {
            if (!activity.app.getSettings().isPurchaseChecked()) {
                activity.billingService.restoreTransactions();
            }
        }
    }

    @Override
    public void onPurchaseStateChange(PurchaseState purchaseState, String itemId, long purchaseTime,
        String developerPayload) {
        activity.runOnUiThread(new RefreshRunnable(this));
    }

    @Override
    public void onPurchaseRequestResponse(PurchaseRequest item, ResponseCode resultCode) {
    }

    @Override
    public void onRestoreResponse(RestoreRequest response, ResponseCode resultCode) {
        if (resultCode == ResponseCode.RESULT_OK) {
            activity.app.getSettings().setPurchaseChecked(true);
        }
    }
}
