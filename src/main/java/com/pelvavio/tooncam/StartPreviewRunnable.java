/*
 * Restarts the camera preview. PictureSaveCallback posts it to the activity handler because taking
 * a picture stops the preview.
 */
package com.pelvavio.tooncam;

class StartPreviewRunnable implements Runnable {
    final PictureSaveCallback callback;

    StartPreviewRunnable(PictureSaveCallback callback) {
        this.callback = callback;
    }

    public void run() {
        callback.activity.camera.startPreview();
    }
}
