/*
 * Show-price button of the purchase dialog: it records "purchase_yes" first, then asks the
 * activity to start the purchase flow.
 */
package com.pelvavio.tooncam;

import android.content.DialogInterface;

class PurchaseYesListener implements DialogInterface.OnClickListener {
    final PurchaseDialogFragment fragment;
    final CamActivity activity;

    PurchaseYesListener(PurchaseDialogFragment fragment, CamActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        activity.trackButton("purchase_yes");
        activity.requestPurchase();
    }
}
