/*
 * Stand-in for the camera device under Robolectric, registered in robolectric.properties. Camera.open
 * of an id that no registered camera has fails, as on a device, startPreview fails while the run
 * has marked the camera busy, and takePicture hands over the picture that the run has given with
 * setPicture.
 */
package com.pelvavio.tooncam;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {
    static byte[] picture;
    static boolean busy;

    @RealObject
    Camera camera;

    public static void setPicture(byte[] jpeg) {
        picture = jpeg;
    }

    public static void setBusy(boolean busy) {
        ShadowDeviceCamera.busy = busy;
    }

    @Implementation
    protected void startPreview() {
        if (busy) {
            throw new RuntimeException("startPreview failed");
        }
        super.startPreview();
    }

    @Implementation
    protected static Camera open(int cameraId) {
        if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras()) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        return ShadowCamera.open(cameraId);
    }

    /**
     * The raw callback is never called here, unlike Android, which calls it after the shutter and
     * passes null data when no raw buffer was supplied.
     */
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (postview != null) {
            postview.onPictureTaken(null, camera);
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(picture, camera);
        }
    }
}
