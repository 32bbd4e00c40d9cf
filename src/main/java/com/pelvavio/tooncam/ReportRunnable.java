/*
 * Holds a save result code plus the saved and preview paths, and passes all three to
 * CamActivity.onPhotoSaved in a single call when run.
 */
package com.pelvavio.tooncam;

class ReportRunnable implements Runnable {
    final CamActivity activity;
    final int code;
    final String path;
    final String previewPath;

    ReportRunnable(CamActivity activity, int code, String path,
            String previewPath) {
        this.activity = activity;
        this.code = code;
        this.path = path;
        this.previewPath = previewPath;
    }

    public void run() {
        activity.onPhotoSaved(code, path, previewPath);
    }

}
