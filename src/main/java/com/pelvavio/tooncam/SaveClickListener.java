package com.pelvavio.tooncam;

import android.content.DialogInterface;

class SaveClickListener implements DialogInterface.OnClickListener {
    final FrameStyleDialogFragment d;
    final CamActivity mActivity;
    
    SaveClickListener(FrameStyleDialogFragment self, CamActivity activity) {
        d = self;
        mActivity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Applies the style selected in the dialog; the same action runs whichever button was
        // clicked.
        mActivity.setFrameStyle(d.selectedStyle);
    }
}
