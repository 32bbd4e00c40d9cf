/*
 * Dialog button handler that applies the frame style chosen in a FrameStyleDialogFragment to
 * CamActivity. It reads selectedStyle only when clicked, so the latest selection is used.
 */
package com.pelvavio.tooncam;

import android.content.DialogInterface;

class SaveClickListener implements DialogInterface.OnClickListener {
    final FrameStyleDialogFragment fragment;
    final CamActivity activity;
    
    SaveClickListener(FrameStyleDialogFragment fragment, CamActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setFrameStyle(fragment.selectedStyle);
    }
}
