/*
 * Starts the camera screen on a device with only a back camera. It then checks that a camera was
 * opened, that the preview sits in its container, that a delivered frame was drawn at the preview
 * width, that the preset strip filled in, and that the preview and picture sizes were sent to
 * analytics.
 */
package com.pelvavio.tooncam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsWithFilteredPreviewAndPresets() {
        Host.device(Camera.CameraInfo.CAMERA_FACING_BACK);
        CamActivity activity = Host.start().get();

        assertNotNull(activity.camera);
        assertEquals(activity.previewContainer, activity.cameraPreview.getParent());
        // With one camera registered, the switch button stays hidden.
        assertEquals(View.GONE, activity.switchCamButton.getVisibility());
        Host.deliverFrames(activity, 2);
        // The frame at readyIndex is 640 wide, which matches the 640x480 preview size in the
        // analytics event checked below.
        assertEquals(640, activity.cameraPreview.frames[activity.cameraPreview.readyIndex].getWidth());
        // The strip fills in later, so this polls for up to five seconds for its four items.
        assertTrue(Host.waitFor(() -> activity.presetsLayout.getChildCount() == 4));
        // analytics got the preview and picture sizes
        assertTrue(ShadowLog.getLogsForTag("EasyTracker").stream()
                .anyMatch(l -> l.msg.equals("event ui res 640x480 800x600 null")));
    }
}
