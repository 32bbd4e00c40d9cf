/*
 * Not-now button of the rating dialog: it records "rate_no" and takes no other action, so nothing
 * here stops later prompts.
 */
package com.pelvavio.tooncam;

import android.content.DialogInterface;

class RateNoListener implements DialogInterface.OnClickListener {
    final RateDialogFragment fragment;
    final CamActivity activity;

    RateNoListener(RateDialogFragment fragment, CamActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        activity.trackButton("rate_no");
    }
}
