/*
 * Receives the final picture. Null data shows a save error and clears the capturing flag.
 * Otherwise the JPEG and tilt flag go to Capture, a preview buffer is returned, a progress dialog
 * opens and a new thread runs savePhoto. Either way, the preview restart is posted to the handler.
 */
package com.pelvavio.tooncam;

import android.hardware.Camera;

import com.pelvavio.lib.Capture;

/**
 * Picture save callback
 */
public class PictureSaveCallback implements Camera.PictureCallback {
    final CamActivity activity;

    public PictureSaveCallback(CamActivity activity) {
        this.activity = activity;
    }

    public void onPictureTaken(byte[] data, Camera camera) {
        if (data == null) {
            activity.showToast(R.string.msg_save_error);
            activity.capturing = false;
        } else {
            Capture.setJpeg(data, activity.tiltedForFocus);
            if (activity.cameraPreview.isPreviewBuffer(data)) {
                camera.addCallbackBuffer(data);
            }
            activity.showDialog("progress");
            new Thread(new PostSaveRunnable(this)).start();
        }
        activity.handler.post(new StartPreviewRunnable(this));
    }
}
