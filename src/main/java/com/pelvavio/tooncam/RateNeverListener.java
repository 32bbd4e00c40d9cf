/*
 * Never button of the rating dialog: it records "rate_never" first, then leaves the decision to
 * the activity's declineRating.
 */
package com.pelvavio.tooncam;

import android.content.DialogInterface;

class RateNeverListener implements DialogInterface.OnClickListener {
    final RateDialogFragment fragment;
    final CamActivity activity;

    RateNeverListener(RateDialogFragment fragment, CamActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        activity.trackButton("rate_never");
        activity.declineRating();
    }
}
