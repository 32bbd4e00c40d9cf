/*
 * Prints the camera screen's state instead of asserting it, after a start with a back and a front
 * camera and three delivered frames. The waits' results are ignored, so the output shows whatever
 * state was reached.
 */
package com.pelvavio.tooncam;

import android.hardware.Camera;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would, with a back and a front camera, and prints what the camera
 * screen shows. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        Host.device(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
        CamActivity activity = Host.start().get();
        Host.deliverFrames(activity, 3);
        // Waits for at least one preset rather than all four, so the list printed below may be
        // partial.
        Host.waitFor(() -> activity.presetsLayout.getChildCount() > 0);

        System.out.printf("Camera %d, preview %dx%d, frame drawn: %b%n", activity.cameraId,
                activity.previewSize.width, activity.previewSize.height,
                activity.cameraPreview.readyIndex >= 0);
        for (Button b : new Button[] { activity.shootButton, activity.flashButton,
                activity.switchCamButton, activity.frameButton, activity.proButton }) {
            System.out.printf("Button %s: %s%n", b.getText(),
                    b.getVisibility() == View.VISIBLE ? "shown" : "hidden");
        }
        // The ad is reported as "shown" whenever adView exists, whatever its visibility, unlike
        // zoom, which is judged by visibility.
        System.out.printf("Zoom: %s, ad: %s%n",
                activity.zoomBar.getVisibility() == View.VISIBLE ? "shown" : "hidden",
                activity.adView != null ? "shown" : "hidden");
        for (int i = 0; i < activity.presetsLayout.getChildCount(); i++) {
            View item = activity.presetsLayout.getChildAt(i);
            TextView label = (TextView) item.findViewById(R.id.preset_text2);
            // Each line prints the preset's name. The label is added in brackets only when it is
            // visible, and "(selected)" marks the chosen item.
            System.out.printf("Preset %s%s%s%n",
                    ((TextView) item.findViewById(R.id.preset_text)).getText(),
                    label.getVisibility() == View.VISIBLE ? " [" + label.getText() + "]" : "",
                    item.isSelected() ? " (selected)" : "");
        }
    }
}
