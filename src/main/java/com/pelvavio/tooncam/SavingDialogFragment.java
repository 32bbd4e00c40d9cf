package com.pelvavio.tooncam;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;

public class SavingDialogFragment extends android.support.v4.app.e {

	@Override
	public Dialog c(Bundle savedInstanceState) {
		h();
		CamActivity activity = (CamActivity)i(); 
		Resources res = activity.getResources();

		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(res.getString(R.string.msg_saving));
		// Not cancelable, so back presses or outside touches cannot dismiss it while saving runs.
		dialog.setCancelable(false);
		return dialog;
	}
}
