/*
 * Handles a tap on a filter preset thumbnail. It moves the selected state from the previous view
 * to this one, stores the view and its tag index in the activity, and applies the matching preset
 * through Capture.setParams.
 */
package com.pelvavio.tooncam;

import android.view.View;

import com.pelvavio.lib.Capture;

class ThumbnailClickListener implements View.OnClickListener {
    final CamActivity activity;

    ThumbnailClickListener(CamActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        if (activity.selectedPresetView != null) {
            activity.selectedPresetView.setSelected(false);
        }
        view.setSelected(true);
        activity.selectedPresetView = view;
        activity.presetIndex = (Integer) view.getTag();

        FilterPreset params = activity.presets.get(activity.presetIndex);
        Capture.setParams(params);
    }

}
