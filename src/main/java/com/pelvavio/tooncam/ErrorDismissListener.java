/*
 * Handles the error dialog's dismiss button: only error -10, meaning the camera could not be
 * opened, finishes the activity; other errors just close the dialog.
 */
package com.pelvavio.tooncam;

import android.content.DialogInterface;

class ErrorDismissListener implements DialogInterface.OnClickListener {
    final ErrorDialogFragment fragment;
    final CamActivity activity;

    ErrorDismissListener(ErrorDialogFragment fragment, CamActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        // the camera could not be opened
        if (fragment.errorCode == -10) {
            activity.finish();
        }
    }
}
