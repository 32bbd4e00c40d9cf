/*
 * Cancellable dialog offering the paid upgrade. The show-price button goes to PurchaseYesListener,
 * which logs the tap and starts a purchase. The dismiss button goes to PurchaseNoListener, which
 * only logs the tap. The fragment keeps no state across re-creation.
 */
package com.pelvavio.tooncam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class PurchaseDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final CamActivity activity = (CamActivity) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        Resources res = activity.getResources();
        builder.setMessage(res.getString(R.string.help_purchase))
            .setCancelable(true)
            .setPositiveButton(res.getString(R.string.show_price),
                    new PurchaseYesListener(this, activity))
            .setNegativeButton(res.getString(R.string.dismiss),
                    new PurchaseNoListener(this, activity));

        return builder.create();
    }
}
