/*
 * Drives the camera screen's controls through Host and Robolectric's shadow camera: tap to focus
 * with guides that time out, the flash cycle, hiding the flash when it has no modes, switching to
 * the front camera, the zoom bar, and settings that survive recreation. Every test registers its
 * cameras, camera parameters and any purchase before Host.start, so the started activity finds
 * them.
 */
package com.pelvavio.tooncam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    static final int BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    static final int FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    @Test
    public void tapOnPreviewFocusesWithGuidesThatHideAfterTimeout() {
        Host.device(BACK);
        CamActivity activity = Host.start().get();
        ShadowCamera camera = shadowOf(activity.camera);

        // A tap on the preview both requests autofocus and shows the guide grid.
        activity.cameraPreview.performClick();
        assertTrue(camera.hasRequestedAutoFocus());
        assertTrue(activity.cameraPreview.isGridVisible());
        // A successful focus result changes the guide paint to the colour asserted next.
        camera.invokeAutoFocusCallback(true, activity.camera);
        assertEquals(0xFF5C817E, activity.cameraPreview.paint.getColor());

        // A second tap while the guides still show requests no new focus. The guides then hide on
        // their own, which this waits up to five seconds for.
        activity.cameraPreview.performClick(); // guides still showing
        assertFalse(camera.hasRequestedAutoFocus());
        assertTrue(Host.waitFor(() -> !activity.cameraPreview.isGridVisible()));
    }

    @Test
    public void flashCyclesAutoOnOffWithItsIcon() {
        Host.device(BACK);
        CamActivity activity = Host.start().get();
        // Flash starts at auto. Each click moves it on, off and back to auto, and each step is
        // checked by mode and by background drawable.
        assertEquals("auto", activity.camera.getParameters().getFlashMode());
        String[] modes = { "on", "off", "auto" };
        int[] icons = { R.drawable.flash_on, R.drawable.flash_off, R.drawable.flash_automatic };
        for (int i = 0; i < 3; i++) {
            activity.flashButton.performClick();
            assertEquals(modes[i], activity.camera.getParameters().getFlashMode());
            assertEquals(icons[i], shadowOf(activity.flashButton.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void flashIsHiddenWithoutItsModes() {
        Host.device(BACK);
        // When the only flash mode listed is off, there is nothing to cycle and the button is
        // hidden.
        Host.cameraParameter("flash-mode-values", "off");
        CamActivity activity = Host.start().get();
        assertEquals(View.GONE, activity.flashButton.getVisibility());
    }

    @Test
    public void switchReopensTheOtherCameraMirroredForTheFront() {
        // Camera ids follow the argument order: 0 faces back and 1 faces front.
        Host.device(BACK, FRONT);
        CamActivity activity = Host.start().get();
        assertEquals(View.VISIBLE, activity.switchCamButton.getVisibility());
        assertFalse(activity.cameraPreview.mirrored);

        activity.switchCamButton.performClick();
        // The switch opens camera 1, and the preview turns mirrored because that camera faces
        // front.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(activity.cameraPreview.mirrored);
    }

    @Test
    public void zoomBarOfTheFullVersionSetsAShareOfMaxZoom() {
        Host.device(BACK);
        Host.cameraParameter("zoom-supported", "true");
        // With max zoom 30, progress 50 must give zoom 15, half of the maximum. The bar is only
        // shown because the pro purchase comes before the start.
        Host.cameraParameter("max-zoom", "30");
        Host.purchasePro();
        CamActivity activity = Host.start().get();
        assertEquals(View.VISIBLE, activity.zoomBar.getVisibility());

        activity.onProgressChanged(activity.zoomBar, 50, true);
        assertEquals(15, activity.camera.getParameters().getZoom());
    }

    @Test
    public void recreationKeepsCameraFrameStylePresetAndFlash() {
        Host.device(BACK, FRONT);
        ActivityController<CamActivity> controller = Host.start();
        CamActivity activity = controller.get();
        // Changes four settings away from their defaults: camera 1, flash on (one step from auto),
        // frame style 2, and preset 1.
        activity.switchCamButton.performClick();
        activity.flashButton.performClick();
        activity.setFrameStyle(2);
        assertTrue(Host.waitFor(() -> activity.presetsLayout.getChildCount() == 4));
        activity.presetsLayout.getChildAt(1).performClick();

        // recreate destroys the activity and builds a new one. The asserts check that each of the
        // four settings came back.
        controller.recreate();
        CamActivity recreated = controller.get();
        assertEquals(1, recreated.cameraId);
        assertEquals("on", recreated.camera.getParameters().getFlashMode());
        assertEquals(2, recreated.frameStyle);
        // The new activity rebuilds the strip in the background, so this waits again before
        // checking the selection.
        assertTrue(Host.waitFor(() -> recreated.presetsLayout.getChildCount() == 4));
        assertTrue(recreated.presetsLayout.getChildAt(1).isSelected());
    }
}
