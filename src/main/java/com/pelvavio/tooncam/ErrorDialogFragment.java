/*
 * Shows a non-cancellable alert for a numeric error code. Code -2 shows storage full, -3 storage
 * not available, -10 camera not available, and any other code a generic message. The code is saved
 * under "error" in onSaveInstanceState and read back in onCreateDialog, so it survives
 * re-creation. ErrorDismissListener, on the dismiss button, decides whether the activity ends.
 */
package com.pelvavio.tooncam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Error dialog fragment
 */
public class ErrorDialogFragment extends DialogFragment {
    int errorCode;

    public ErrorDialogFragment() {
    }

    public ErrorDialogFragment(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restored state overrides the field because a re-created fragment is built with the
        // no-argument constructor, where errorCode is 0 and would show the generic message.
        if (savedInstanceState != null) {
            errorCode = savedInstanceState.getInt("error");
        }

        final CamActivity activity = (CamActivity) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        Resources res = activity.getResources();
        String message = errorCode == -2 ? res
                .getString(R.string.msg_err_sdcard_full)
                : errorCode == -3 ? res
                        .getString(R.string.msg_err_sdcard_not_available)
                        : errorCode == -10 ? res
                                .getString(R.string.msg_err_camera_not_available)
                                : res.getString(R.string.msg_err_unknown);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(res.getString(R.string.dismiss),
                        new ErrorDismissListener(this, activity));

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("error", errorCode);
    }

}
