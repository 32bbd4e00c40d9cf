/*
 * Covers the preset strip and a whole shot. Each strip item shows a thumbnail and, for paid
 * presets, a label, and a tap selects it. A shot is then taken with focus, saved on another
 * thread, and opened on the saved screen, and a failed save is checked too.
 * ShadowDeviceCamera.setPicture sets the JPEG the camera returns before the activity starts, and
 * startWithPresets waits for the strip, which fills in later.
 */
package com.pelvavio.tooncam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PresetsAndPhotoTest {

    static CamActivity startWithPresets() {
        Host.device(Camera.CameraInfo.CAMERA_FACING_BACK);
        CamActivity activity = Host.start().get();
        // Asserts that all four presets appear within five seconds.
        assertTrue(Host.waitFor(() -> activity.presetsLayout.getChildCount() == 4));
        return activity;
    }

    static Bitmap thumbnail(View item) {
        return ((BitmapDrawable) ((ImageView) item.findViewById(R.id.preset_image)).getDrawable())
                .getBitmap();
    }

    static void shoot(CamActivity activity) {
        activity.shootButton.dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void presetStripShowsThumbnailsAndLabelsAndTapSelects() {
        CamActivity activity = startWithPresets();
        for (int i = 0; i < 4; i++) {
            View item = activity.presetsLayout.getChildAt(i);
            // Every thumbnail is 144 pixels wide. The label preset_text2 shows only for presets
            // whose mFree is false.
            assertEquals(144, thumbnail(item).getWidth());
            boolean free = activity.presets.get(i).mFree;
            assertEquals(free ? View.GONE : View.VISIBLE,
                    item.findViewById(R.id.preset_text2).getVisibility());
        }
        // each thumbnail shows its own look: Toon keeps colour, Sketch is outlines on white
        assertNotEquals(thumbnail(activity.presetsLayout.getChildAt(0)).getPixel(72, 72),
                thumbnail(activity.presetsLayout.getChildAt(1)).getPixel(72, 72));
        // Preset 0 is selected at start. Tapping preset 3 moves the selection and sets presetIndex
        // to 3.
        assertTrue(activity.presetsLayout.getChildAt(0).isSelected());

        activity.presetsLayout.getChildAt(3).performClick();
        assertTrue(activity.presetsLayout.getChildAt(3).isSelected());
        assertFalse(activity.presetsLayout.getChildAt(0).isSelected());
        assertEquals(3, activity.presetIndex);
    }

    @Test
    public void shotIsSavedWithTheChosenPresetAndShownOnTheSavedScreen() {
        // The camera will return a 320x240 grey JPEG for the shot.
        ShadowDeviceCamera.setPicture(CaptureTest.greyJpeg(320, 240));
        CamActivity activity = startWithPresets();
        activity.presetsLayout.getChildAt(2).performClick(); // Noir, not free

        // Touching shoot requests focus. Answering focus with success starts the save, which shows
        // a progress dialog and then opens the saved screen.
        shoot(activity);
        assertTrue(shadowOf(activity.camera).hasRequestedAutoFocus());
        shadowOf(activity.camera).invokeAutoFocusCallback(true, activity.camera);
        assertTrue(Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavedActivity.class.getName(), intent.getComponent().getClassName());
        String fullPath = intent.getStringExtra("fullPath");
        // The photo is written under Pictures/Cartoon Camera on external storage.
        assertTrue(fullPath.contains("/Pictures/Cartoon Camera/"));
        Bitmap photo = BitmapFactory.decodeFile(fullPath);
        // No pro purchase was made, so the mark is drawn near the bottom right of the 320x240
        // photo.
        assertTrue(CaptureTest.isNear(photo.getPixel(280, 200), 0xFFFF0000)); // free version's mark
        assertTrue(new File(intent.getStringExtra("previewPath")).exists());
        // The analytics event names the preset that was chosen for the shot.
        assertTrue(ShadowLog.getLogsForTag("EasyTracker").stream()
                .anyMatch(l -> l.msg.equals("event ui filter Noir null")));

        // Builds the saved screen with the same intent, so it reads the same two path extras.
        SavedActivity saved = Robolectric.buildActivity(SavedActivity.class, intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) saved.findViewById(R.id.saved_image))
                .getDrawable()).getBitmap();
        // The preview shown is 320 wide, as wide as the photo.
        assertEquals(320, shown.getWidth());
        assertEquals(fullPath, ((TextView) saved.findViewById(R.id.saved_path)).getText());
    }

    @Test
    public void failedSaveShowsErrorAndNextShotIsAccepted() {
        // An empty JPEG makes the save fail, as in CaptureTest.
        ShadowDeviceCamera.setPicture(new byte[0]);
        CamActivity activity = startWithPresets();
        shoot(activity);
        shadowOf(activity.camera).invokeAutoFocusCallback(true, activity.camera);
        // The failure shows a toast and clears capturing, so the screen is ready for another shot.
        assertTrue(Host.waitFor(() -> activity.getString(R.string.msg_save_error)
                .equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.capturing);

        // After the guides have hidden, the next shot is accepted: capturing is set and focus is
        // requested again.
        assertTrue(Host.waitFor(() -> !activity.cameraPreview.isGridVisible()));
        shoot(activity);
        assertTrue(activity.capturing);
        assertTrue(shadowOf(activity.camera).hasRequestedAutoFocus());
    }
}
