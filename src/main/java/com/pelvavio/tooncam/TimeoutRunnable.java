/*
 * Hides the preview's focus guide when run, and does nothing if the activity has no preview.
 */
package com.pelvavio.tooncam;

class TimeoutRunnable implements Runnable {
    final FocusTimeoutTask task;

    TimeoutRunnable(FocusTimeoutTask task) {
        this.task = task;
    }

    public void run() {
        if (task.activity.cameraPreview != null) {
            task.activity.cameraPreview.setGridVisible(false);
        }
    }
}
