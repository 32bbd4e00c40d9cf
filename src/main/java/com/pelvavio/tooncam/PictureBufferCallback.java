/*
 * Camera picture callback that only recycles buffers: if the data array is one of the preview's
 * own buffers, it goes back to the camera for reuse.
 */
package com.pelvavio.tooncam;

import android.hardware.Camera;

/**
 * Picture buffer callback
 */
public class PictureBufferCallback implements Camera.PictureCallback {
    final CamActivity activity;

    public PictureBufferCallback(CamActivity activity) {
        this.activity = activity;
    }

    public void onPictureTaken(byte[] data, Camera camera) {
        if (activity.cameraPreview.isPreviewBuffer(data)) {
            camera.addCallbackBuffer(data);
        }
    }

}
