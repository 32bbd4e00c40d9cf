package com.pelvavio.tooncam;

class TimeoutRunnable implements Runnable {
    final TimeoutTask task;

    TimeoutRunnable(TimeoutTask task) {
        this.task = task;
    }

    public void run() {
        if (task.activity.cameraPreview != null) {
            task.activity.cameraPreview.setGridVisible(false);
        }
    }
}
