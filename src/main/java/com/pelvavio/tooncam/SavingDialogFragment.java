/*
 * Builds a non-cancelable progress dialog showing the saving message for CamActivity.
 */
package com.pelvavio.tooncam;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class SavingDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The host activity must be a CamActivity, or this cast throws ClassCastException.
		CamActivity activity = (CamActivity) getActivity(); 
		Resources res = activity.getResources();

		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(res.getString(R.string.msg_saving));
		dialog.setCancelable(false);
		return dialog;
	}
}
