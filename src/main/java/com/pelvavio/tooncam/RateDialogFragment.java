/*
 * Cancellable dialog asking for a rating, with three outcomes. OK opens the store through
 * RateYesListener. Never calls declineRating through RateNeverListener. Not now only records the
 * tap through RateNoListener. Each listener logs its choice with trackButton before acting.
 */
package com.pelvavio.tooncam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class RateDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final CamActivity activity = (CamActivity) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        Resources res = activity.getResources();
        builder.setMessage(res.getString(R.string.help_rate))
            .setCancelable(true)
            .setPositiveButton(res.getString(R.string.ok),
                    new RateYesListener(this, activity))
            .setNeutralButton(res.getString(R.string.never),
                    new RateNeverListener(this, activity))
            .setNegativeButton(res.getString(R.string.not_now),
                    new RateNoListener(this, activity));

        return builder.create();
    }
}
