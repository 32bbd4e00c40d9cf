/*
 * Runs CamActivity.savePhoto on a thread started by PictureSaveCallback after the JPEG is handed
 * to Capture.
 */
package com.pelvavio.tooncam;

class PostSaveRunnable implements Runnable {
    final PictureSaveCallback callback;

    PostSaveRunnable(PictureSaveCallback callback) {
        this.callback = callback;
    }

    public void run() {
        callback.activity.savePhoto();
    }
}
